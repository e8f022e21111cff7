/*
 * Holds one customer record parsed from the input file. The address can grow through append when a
 * record spans several lines, and toString gives the comma-separated line written to the output
 * file.
 */
package code;

public class Customer {

    private int recn;
    private String name;
    private int year;
    private String legalId;
    private String address;

    public Customer(int recn, String name, int year, String legalId, String address) {
        this.recn = recn;
        this.name = name;
        this.year = year;
        this.legalId = legalId;
        this.address = address;
    }

    public int getRecn() {
        return recn;
    }

    public String getName() {
        return name;
    }

    public int getYear() {
        return year;
    }

    public String getLegalId() {
        return legalId;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Joins the text with no separator, so a wrapped address line is glued directly to the text
     * before it.
     */
    public void append(String address) {
        this.address += address;
    }

    public String convertToJSON() {
        return "{" +
                "'name':'" + getName() + '\'' +
                ", 'yob':" + '\'' + getYear() + '\'' +
                ", 'legalID':" + '\'' + getLegalId() +'\'' +
                ", 'address':" + '\'' + getAddress() + '\'' +
                '}';
    }

    @Override
    public String toString() {
        return recn + ", " +
                name + ", " +
                year + ", " +
                legalId + ", " +
                address;
    }
}
