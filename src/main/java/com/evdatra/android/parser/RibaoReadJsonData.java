package com.evdatra.android.parser;

/**
 * The answer to an event action (delete, sign up); only its status is read.
 */
public class RibaoReadJsonData extends PostNormalJsonData {
}
