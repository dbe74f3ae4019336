package com.torverel.installer.bankhttp.model;

/**
 * One entry of faults[] in errorlist / planterrorlist. readUserErrorLogsData sets by reflection
 * each public field whose name is a key; no caller reads a field, so none is declared.
 */
public class ErrorLog {
}
