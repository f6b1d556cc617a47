package com.hyphenate.chat;

/**
 * Stand-in for the hosted chat service's SDK: the options given to EMClient.init. The stand-in
 * has nothing to configure, so it holds no settings.
 */
public class EMOptions {
}
