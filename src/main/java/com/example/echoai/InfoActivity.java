/*
 * Shows a fixed block of descriptive text about the app on one screen. onCreate inflates the
 * layout, looks up the TextView and fills it with the string that getInfoText builds. The screen
 * has no other state or interaction.
 */
package com.example.echoai;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class InfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookup below finds no view and
        // setText fails.
        setContentView(R.layout.activity_info);

        // Add the information text
        TextView infoText = findViewById(R.id.infoText);
        // The text is set once per creation; a recreated activity simply rebuilds the same string.
        infoText.setText(getInfoText());
    }

    /**
     * The result is one string joined from literals. Headings are set apart by a leading "\n", and
     * each bullet line ends with its own "\n", so the TextView shows one feature per line. Spaces
     * inside the literals, including the runs of several spaces within some sentences, are shown
     * exactly as written. Edits to the displayed wording belong here and need no layout change.
     */
    private String getInfoText() {
        return "EchoAI App Information:\n" +
               "\nOverview:\n" +
               "EchoAI is a powerful multimedia assistant built natively on Android OS using Code Studio. " +
               "It seamlessly integrates text, voice, and image inputs, allowing you to chat, generate images, " +
               "search the web, and more—all in one app.\n" +
               "\nFeatures:\n" +
               "• Chat Interface: Engage in real-time conversations powered by OpenAI's GPT-3.5-turbo.\n" +
               "• DeepThink: Pose complex questions and observe EchoAI's step-by-step reasoning.\n" +
               "• Voice Input: Speak your queries with integrated voice recognition and receive spoken responses.\n" +
               "• Vision & OCR: Extract text from images using built-in optical character recognition and detect visual elements through image recognition.\n" +
               "• Web Search: Utilize a free DuckDuckGo API to pull in real-time information,   then let AI summarize or elaborate on the results.\n" +
               "• Image Generation: Request AI-generated images from descriptive prompts.\n" +
               "• Profile Integration: Personalize responses by storing user-specific data—like name,   favorite color, food, and more.\n" +
               "• Conversation History & Topics: Save past conversations and automatically generate   concise conversation titles for easy reference.\n" +
               "• Text-to-Speech: Have EchoAI read out its responses, making hands-free interaction possible.\n" +
               "\nSecurity & Privacy:\n" +
               "• Encrypted API Key: EchoAI stores and decrypts the OpenAI API key securely, ensuring   your credentials remain protected.\n" +
               "• Minimal Permissions: The app requests only the necessary permissions for camera,   microphone, and storage.\n" +
               "\nHow It Works:\n" +
               "• OpenAI Integration: EchoAI leverages OpenAI's API to process natural language queries   and generate context-aware responses.\n" +
               "• Voice & Vision Modules: Separate activities handle speech recognition and image analysis,   enabling seamless multi-modal interactions. Image processing includes OCR and visual detection to extract text and identify objects or scenes.\n" +
               "• Web Search: DuckDuckGo's free API provides search results, which EchoAI combines   with GPT-based reasoning for richer answers.\n" +
               "• DeepThink: By revealing its thought process, EchoAI offers a transparent,   step-by-step explanation of complex queries.\n" +
               "\nDevelopment:\n" +
               "EchoAI is built entirely on Android OS with Code Studio, without Gradle or external libraries. " +
               "All features—from network handling to encryption—are implemented natively, demonstrating a highly customized approach to app development.\n" +
               "\nWe hope you enjoy exploring EchoAI's capabilities and welcome any feedback as we continue to refine and expand its features!";
    }
}
