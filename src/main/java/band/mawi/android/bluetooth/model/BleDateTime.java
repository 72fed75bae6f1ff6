/*
 * Mutable holder of a date, a time of day to the second and a day of week. All of them are plain
 * ints kept exactly as given. Nothing here turns a month counted from 1 into Calendar's month
 * counted from 0, and nothing checks that hours stay below 24.
 */
package band.mawi.android.bluetooth.model;

public class BleDateTime {
    private int year;
    private int month;
    private int day;
    private int hours;
    private int minutes;
    private int seconds;
    private int dayOfWeek;

    /**
     * All seven parameters are ints, in the order year, month, day, hours, minutes, seconds, day
     * of week, so swapped arguments still compile.
     */
    public BleDateTime(int year, int month, int day, int hours, int minutes, int seconds, int dayOfWeek) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.dayOfWeek = dayOfWeek;
    }

    public int getDay() {
        return day;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getMonth() {
        return month;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getYear() {
        return year;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
