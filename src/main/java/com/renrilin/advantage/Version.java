/*
 * Parses strings such as 3.1 into major and minor numbers, leaving 0.0 when a check rejects the
 * string, and orders versions by major and then minor.
 */
package com.renrilin.advantage;

class Version {
	public Integer major = 0;
	public Integer minor = 0; // e.g. 3.1 = major version 3 and minor version 1

	/**
	 * Accepts only digits and dots, at most 7 characters, the first dot at index 1 to 3 and at
	 * most 3 digits after it. For example, 12.345 gives 12 and 345, 1234.5 fails the dot check,
	 * and 1.2345 resets to 0.0.
	 */
	public Version(String versionString) {
		if (!versionString.matches("[0-9.]+")) return;
		if (versionString.length() > 7) return;
		int dotIndex = versionString.indexOf(".");
		if (dotIndex < 1 || dotIndex > 3) return;
		major = Integer.valueOf(versionString.substring(0,dotIndex));
		if (versionString.length() > dotIndex + 4) major = 0; // string too long. Maximum digits for minor and major is 3
		else {
			if (dotIndex == versionString.length() - 1) minor = 0;
			else {
				// split up the string
				
				minor = Integer.valueOf(versionString.substring(dotIndex+1,versionString.length()));
			}
		}
	}

	/**
	 * Minor numbers compare numerically, so 3.10 is newer than 3.9.
	 */
	public int compareVersion(Version v) {
		if (this.major.equals(v.major)) {
			return this.minor.compareTo(v.minor);
		} 
		else return this.major.compareTo(v.major);
	}
	
	@Override
	public boolean equals(Object o) {
	      if (o instanceof Version) {
	           if (compareVersion((Version) o) == 0) return true;
	         }
	        // A non-Version argument, or a different version, falls back to identity equality.
	        return super.equals(o);
	  }
	
	@Override
	public String toString() {
		return this.major.toString() + "." + this.minor.toString();
	}
}
