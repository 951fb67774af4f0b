package com.example.echoai;

/**
 * Outer type of the orphan image runnable MainActivity$ChatAdapter$1$1.
 */
class MainActivity$ChatAdapter$1 {
}
