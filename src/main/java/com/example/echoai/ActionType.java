package com.example.echoai;

/**
 * What a user request asks for, as classified by CommandDictionary and CommandMapping.
 */
public enum ActionType {
    COMBINED,
    START_DEEP_THINK_MODE,
    DEEP_THINK,
    NEWS,
    WEB_SEARCH,
    MALE_VOICE,
    IMAGE_GEN,
    VISION,
    TURN_ON_FLASHLIGHT,
    TURN_OFF_FLASHLIGHT,
    TAKE_PICTURE,
    SET_TIMER,
    VIBRATE,
    DEFAULT
}
