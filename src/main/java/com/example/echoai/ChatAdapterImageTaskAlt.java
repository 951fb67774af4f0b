package com.example.echoai;

/**
 * Outer type of the orphan image runnable ChatAdapterImageSetterAlt.
 */
class ChatAdapterImageTaskAlt {
}
