/*
 * Holds one reply of the heat-pump service: a result code, a message and a nested block of unit
 * state, all read through getters only.
 */
package com.dalravex.assistance.my.airenergy;

/**
 * Reply of the heat-pump service: result "1" = done; data = the unit's state (GetMonitorDetail).
 */
public class AirLoginBean {
    private String result;
    private String msg;
    private Data data;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Unit state as received; every value, temperatures included, stays a string, so callers parse
     * it themselves.
     */
    public static class Data {
        private String powerOnOff;
        private String mode;
        private String setColdTemperature;
        private String setHeatTemperature;
        private String envTemperature;

        public String getPowerOnOff() {
            return powerOnOff;
        }

        public String getMode() {
            return mode;
        }

        public String getSetColdTemperature() {
            return setColdTemperature;
        }

        public String getSetHeatTemperature() {
            return setHeatTemperature;
        }

        public String getEnvTemperature() {
            return envTemperature;
        }

        @Override
        public String toString() {
            // Joins all five fields as name=value pairs separated by ", ", with a missing field
            // printed as "null".
            return "powerOnOff=" + powerOnOff + ", mode=" + mode + ", setColdTemperature=" + setColdTemperature
                    + ", setHeatTemperature=" + setHeatTemperature + ", envTemperature=" + envTemperature;
        }
    }
}
