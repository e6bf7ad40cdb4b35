/*
 * Holds version strings, a url and two update flags that default to false.
 */
package com.evdatra.android.entity;

public class UpGradeEntity {
	public String version;
	public String build;
	public String url;
	public boolean should_update;
    public String deprecated;
    public String description;
    public boolean force_update;
}
