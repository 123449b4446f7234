/*
 * Holds one attendance record for an employee on a date: id, name, in and out images, and the
 * employeeamin and employeepmout strings, all kept as given and exposed through getters only.
 */
package com.belrorex.ebisx_android.models;

public class AttendanceModel {
    String attendancedate;
    String employeeid;
    String employeename;
    String imagein;
    String imageout;
    String employeeamin;
    String employeepmout;

    /**
     * Every argument is a String, so swapped arguments still compile; keep this order: date, id,
     * name, image in, image out, employeeamin, employeepmout. No value is parsed or checked.
     */
    public AttendanceModel(String attendancedate,
                           String employeeid,
                           String employeename,
                           String imagein,
                           String imageout,
                           String employeeamin,
                           String employeepmout) {

        this.attendancedate = attendancedate;
        this.employeeid = employeeid;
        this.employeename = employeename;
        this.imagein = imagein;
        this.imageout = imageout;
        this.employeeamin = employeeamin;
        this.employeepmout = employeepmout;
    }

    public String getAttendancedate(){ return attendancedate; }
    public String getEmployeeid(){ return employeeid; }

    public String getEmployeename(){ return employeename; }

    public String getImagein(){ return imagein; }

    public String getImageout(){ return imageout; }

    public String getEmployeeamin(){ return employeeamin; }

    public String getEmployeepmout(){ return employeepmout; }

}
