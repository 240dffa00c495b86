// Stand-in for RapidMiner 5: the launcher, whose class name names the logger VelsaTix silences.
package com.rapid_i;

public class Launcher {
}
