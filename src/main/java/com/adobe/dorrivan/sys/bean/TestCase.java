package com.adobe.dorrivan.sys.bean;

/**
 * A test class of the suite and its id in the database. Equal when both name and id are equal.
 */
public class TestCase {

	private String name;
	private int tcId;

	public TestCase(String name, int tcId) {
		this.name = name;
		this.tcId = tcId;
	}

	public String getName() {
		return name;
	}

	public int getTcId() {
		return tcId;
	}

	@Override
	public int hashCode() {
		return 31 * tcId + ((name == null) ? 0 : name.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TestCase)) {
			return false;
		}
		TestCase other = (TestCase) obj;
		return tcId == other.tcId
				&& (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public String toString() {
		return "TestCase [name=" + name + ", tcId=" + tcId + "]";
	}
}
