/*
 * Holds one exam seat's display data (seat, student name, candidate number, student id and ready
 * style) as strings. toString is its only member that reads them.
 */
package com.telvilix.mhsdk.lab;

public class ExamSeatBean {
    private String seatName;
    private String studentName;
    private String candidateNumber;
    private String studentId;
    private String readyStyle;

    @Override
    public String toString() {
        return "ExamSeatBean{" +
                "seatName='" + seatName + '\'' +
                ", studentName='" + studentName + '\'' +
                ", candidateNumber='" + candidateNumber + '\'' +
                ", studentId='" + studentId + '\'' +
                ", readyStyle='" + readyStyle + '\'' +
                '}';
    }
}
