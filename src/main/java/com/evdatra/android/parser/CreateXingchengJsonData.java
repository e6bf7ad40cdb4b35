package com.evdatra.android.parser;

/**
 * The answer to creating or editing an event; only its status is read.
 */
public class CreateXingchengJsonData extends PostNormalJsonData {
}
