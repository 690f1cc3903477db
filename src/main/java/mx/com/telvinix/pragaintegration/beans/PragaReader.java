/*
 * Holds the details reported by a card reader: version strings, battery level, serial number,
 * modelDevice, markDevice and two flags for contactless support and charging. It only stores and
 * returns values and never parses or validates them. Every field stays null or false until its
 * setter runs.
 */
package mx.com.telvinix.pragaintegration.beans;

/**
 * Se usa para guardar los datos del lector.
 */
public class PragaReader {
	
	private String bootLoaderVersion;
	private String firmwareVersion;
	private String hardwareVersion;
	/**
	 * Kept as a String, so the value is whatever text the caller passed, and no numeric range is
	 * enforced.
	 */
	private String levelBattery;
	private String serialNumber;
	private String modelDevice;
	private String markDevice;
	/**
	 * Both flags default to false, so a reader whose flags were never set reads as not contactless
	 * and not charging.
	 */
	private boolean contactless;
	private boolean onCharging;
	
	public String getBootLoaderVersion() {
		return bootLoaderVersion;
	}
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	public String getHardwareVersion() {
		return hardwareVersion;
	}
	public String getLevelBattery() {
		return levelBattery;
	}
	public String getMarkDevice() {
		return markDevice;
	}
	public String getModelDevice() {
		return modelDevice;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public boolean isContactless() {
		return contactless;
	}
	public boolean isOnCharging() {
		return onCharging;
	}
	public void setBootLoaderVersion(String bootLoaderVersion) {
		this.bootLoaderVersion = bootLoaderVersion;
	}
	public void setContactless(boolean contactless) {
		this.contactless = contactless;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}
	public void setLevelBattery(String levelBattery) {
		this.levelBattery = levelBattery;
	}
	public void setMarkDevice(String markDevice) {
		this.markDevice = markDevice;
	}
	public void setModelDevice(String modelDevice) {
		this.modelDevice = modelDevice;
	}
	public void setOnCharging(boolean onCharging) {
		this.onCharging = onCharging;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	/**
	 * Prints every field and labels the booleans isContactless and isOnCharging to match their
	 * getters.
	 */
	@Override
	public String toString() {
		return "PragaReader{" +
				"bootLoaderVersion='" + bootLoaderVersion + '\'' +
				", firmwareVersion='" + firmwareVersion + '\'' +
				", hardwareVersion='" + hardwareVersion + '\'' +
				", levelBattery='" + levelBattery + '\'' +
				", serialNumber='" + serialNumber + '\'' +
				", modelDevice='" + modelDevice + '\'' +
				", markDevice='" + markDevice + '\'' +
				", isContactless=" + contactless +
				", isOnCharging=" + onCharging +
				'}';
	}
}
