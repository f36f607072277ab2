/*
 * Stage that also reports a delay, in seconds, via getSecondsDelay.
 */
package ru.tordenor.clearing.tester.models;

public interface StageWithDelay extends Stage{

    long getSecondsDelay();

}
