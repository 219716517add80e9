// Stand-in for the phone's Nokia UI API, which no registry serves. There is no vibration motor
// here, so a vibration is reported on standard output.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int freq, long duration) {
        System.out.println("startVibra " + freq + " " + duration);
    }
}
