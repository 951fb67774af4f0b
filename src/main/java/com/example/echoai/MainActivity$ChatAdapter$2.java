package com.example.echoai;

/**
 * Outer type of the orphan image runnable MainActivity$ChatAdapter$2$1.
 */
class MainActivity$ChatAdapter$2 {
}
