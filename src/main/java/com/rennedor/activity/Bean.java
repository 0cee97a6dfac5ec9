package com.rennedor.activity;

/**
 * A language offered on LangugaeActivity: its shown name, language code and region.
 */
public class Bean {
	private String name;
	private String langugae;
	private String region;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLangugae() {
		return langugae;
	}

	public void setLangugae(String langugae) {
		this.langugae = langugae;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
