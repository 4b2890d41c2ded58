/*
 * Stand-in for the Ipaynow payment plugin's loading dialog: the type alone, which the game only
 * declares.
 */
package com.ipaynow.plugin.view;

public class IpaynowLoading {
}
