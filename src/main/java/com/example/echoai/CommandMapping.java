/*
 * Builds regex-based command rules, each tying one action to an ordered list of case-insensitive
 * patterns and a weight. matches and match try the patterns in insertion order and stop at the
 * first that occurs anywhere in the text. extractParameters reads the capture groups of that first
 * hit. getDefaultMappings assembles the stock rules, giving device actions weight 2.0 against the
 * default 1.0.
 */
package com.example.echoai;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandMapping {
    private ActionType action;
    /**
     * Order matters: in match and extractParameters, the first added pattern that finds a match
     * wins.
     */
    private List<Pattern> patterns;
    private double weight;

    public CommandMapping(ActionType action) {
        this.action = action;
        this.patterns = new ArrayList<>();
        this.weight = 1.0;
    }

    public ActionType getAction() {
        return action;
    }

    public void setWeight(double weight) {
        this.weight = weight;
        AppLogger.log("CommandMapping", "Setting weight for " + action + " to " + weight);
    }

    public double getWeight() {
        return weight;
    }

    public void addPattern(String regex) {
        // CASE_INSENSITIVE lets "Deep Think about cats" match. An invalid regex throws
        // PatternSyntaxException here, before anything is added.
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        patterns.add(p);
        AppLogger.log("CommandMapping", "Added pattern for " + action + ": " + regex);
    }

    public boolean matches(String text) {
        for (Pattern p : patterns) {
            Matcher m = p.matcher(text);
            if (m.find()) {
                AppLogger.log("CommandMapping", "Pattern matched for action " + action + ": " + p.pattern());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the matcher right after a successful find, so its groups hold that match. Returns
     * null when no pattern matches or none was added.
     */
    public Matcher match(String text) {
        for (Pattern p : patterns) {
            Matcher m = p.matcher(text);
            if (m.find()) {
                AppLogger.log("CommandMapping", "Returning matcher for action " + action + ": " + p.pattern());
                return m;
            }
        }
        return null;
    }

    public List<String> extractParameters(String text) {
        List<String> params = new ArrayList<>();
        Matcher m = match(text);
        if (m != null) {
            // For example, "set a timer for 5 minutes" gives groups "5" and "minutes", which are
            // returned as ["5", "minutes"]. A rule without groups, such as news, returns an empty
            // list.
            for (int i = 1; i <= m.groupCount(); i++) {
                String group = m.group(i);
                if (group != null && !group.isEmpty()) {
                    params.add(group.trim());
                }
            }
            AppLogger.log("CommandMapping", "Extracted parameters for " + action + ": " + params.toString());
        }
        return params;
    }

    public static List<CommandMapping> getDefaultMappings() {
        List<CommandMapping> mappings = new ArrayList<>();

        CommandMapping deepThinkMapping = new CommandMapping(ActionType.DEEP_THINK);
        // For "deep think about cats", the optional " about" is consumed and "cats" is captured.
        // "deep think cats" also captures "cats".
        deepThinkMapping.addPattern("deep think(?: about)? (.+)");
        mappings.add(deepThinkMapping);

        CommandMapping newsMapping = new CommandMapping(ActionType.NEWS);
        newsMapping.addPattern("what'?s the news\\??");
        newsMapping.addPattern("news update");
        mappings.add(newsMapping);

        CommandMapping webSearchMapping = new CommandMapping(ActionType.WEB_SEARCH);
        webSearchMapping.addPattern("search (?:the web for|online for) (.+)");
        mappings.add(webSearchMapping);

        CommandMapping imageGenMapping = new CommandMapping(ActionType.IMAGE_GEN);
        imageGenMapping.addPattern("generate an image");
        mappings.add(imageGenMapping);

        CommandMapping visionMapping = new CommandMapping(ActionType.VISION);
        visionMapping.addPattern("what (?:am i|do i) (?:see|look at)");
        mappings.add(visionMapping);

        CommandMapping maleVoiceMapping = new CommandMapping(ActionType.MALE_VOICE);
        maleVoiceMapping.addPattern("male voice");
        mappings.add(maleVoiceMapping);

        CommandMapping combinedMapping = new CommandMapping(ActionType.COMBINED);
        combinedMapping.addPattern("news and deep think");
        mappings.add(combinedMapping);

        CommandMapping defaultMapping = new CommandMapping(ActionType.DEFAULT);
        // ".*" finds a match in every string, including the empty one, so this rule matches any
        // text.
        defaultMapping.addPattern(".*");
        mappings.add(defaultMapping);

        // Device action mappings with higher weights:
        CommandMapping flashlightOnMapping = new CommandMapping(ActionType.TURN_ON_FLASHLIGHT);
        flashlightOnMapping.addPattern("turn on (?:the )?flash(?:light)?");
        // Each device rule below gets weight 2.0, double the 1.0 left on the other rules.
        flashlightOnMapping.setWeight(2.0);
        mappings.add(flashlightOnMapping);

        CommandMapping flashlightOffMapping = new CommandMapping(ActionType.TURN_OFF_FLASHLIGHT);
        flashlightOffMapping.addPattern("turn off (?:the )?flash(?:light)?");
        flashlightOffMapping.setWeight(2.0);
        mappings.add(flashlightOffMapping);

        CommandMapping takePictureMapping = new CommandMapping(ActionType.TAKE_PICTURE);
        takePictureMapping.addPattern("take (?:a )?(?:picture|photo)");
        takePictureMapping.setWeight(2.0);
        mappings.add(takePictureMapping);

        CommandMapping timerMapping = new CommandMapping(ActionType.SET_TIMER);
        timerMapping.addPattern("set (?:a )?timer for (\\d+) (seconds|minutes)");
        timerMapping.setWeight(2.0);
        mappings.add(timerMapping);

        CommandMapping vibrateMapping = new CommandMapping(ActionType.VIBRATE);
        vibrateMapping.addPattern("(?:vibrate|make the phone vibrate|phone vibrate)");
        vibrateMapping.setWeight(2.0);
        mappings.add(vibrateMapping);

        return mappings;
    }
}
