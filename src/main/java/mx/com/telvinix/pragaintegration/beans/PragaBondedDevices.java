/*
 * Holds a device's name, address and bonded flag; lists of it are carried by
 * onReturnScannedDevices and onReturnBondedDevices.
 */
package mx.com.telvinix.pragaintegration.beans;

/**
 * Javabean to store information about Bonded devices from scanner.
 */
public class PragaBondedDevices {

    private String name;
    private String address;
    private boolean isBonded;

    /**
     * Leaves name and address null and isBonded false until the setters run.
     */
    public PragaBondedDevices() {
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public boolean isBonded() {
        return isBonded;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBonded(boolean bonded) {
        isBonded = bonded;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Shows all three fields, quoting name and address.
     */
    @Override
    public String toString() {
        return "PragaBondedDevices{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", isBonded=" + isBonded +
                '}';
    }
}
