/*
 * Declares a public utility class that holds no fields or methods.
 */
package com.example.policesystem.utils;

public class ChangeStatusBar {
}
