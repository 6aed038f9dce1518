/*
 * Stand-in for the outside MP3 recorder class: only the type of an unused field in
 * MyPokerListener, so it has no members.
 */
package com.kubility.demo;

public class MP3Recorder {
}
