package code;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class FileManager {

    private BufferedWriter bufferedWriter;

/** Reads the input file
     * then returns a map of customers keyed by legal ID
     *
     * Each legal ID is first checked in -- Set<String> dublicatedLegalIdSet --
     * If it is not there, check if the map contains the legal ID or not,
     * if it contains it means that it is duplicated.
     * Note: If we find duplication then removes the previous entry and adds the legal ID to the set,
     * so later occurrences of that legal ID are skipped as well.
     * Lines that do not start a new record are appended to the address of the last record.
     */
    public ConcurrentHashMap<String, Customer> readFileAndExcludeDublicatedValues(String file) {

        ConcurrentHashMap<String, Customer> records = new ConcurrentHashMap<>();
        HashSet<String> dublicatedLegalIdSet = new HashSet<>();

        String line = "";
        String legalId = "";
        String prevDuplicatedLine = "";


        // Any IOException is only printed, so the records read before the failure are still
        // returned as a partial map.
        try (BufferedReader bufferedReader = Files.newBufferedReader(new File(file).toPath())) {
            // Skips the first line, treated as a header, whatever it contains.
            bufferedReader.readLine();

            while ((line = bufferedReader.readLine()) != null) {
                String [] attribute = line.split(",");

                // A line starts a record only if it has at least five comma fields and its first
                // field has no ASCII letters; any other line counts as address continuation.
                if (attribute.length > 4 && isNumber(attribute[0])) {
                    // Before a new record starts, the pending duplicate line, with any
                    // continuation lines appended, is reported once and cleared.
                    if (!"".equals(prevDuplicatedLine)) {
                        System.err.println("Duplicated Record: " + prevDuplicatedLine);
                        prevDuplicatedLine = "";
                    }

                    /* Let's check first legal ID inside the set then if it not inside the set
                    * then check inside the map, so that to check duplications of first elements as well */
                    legalId = attribute[3];
                    if (dublicatedLegalIdSet.contains(legalId)) {
                        prevDuplicatedLine = line;
                        continue;
                    } else {
                        // On the second occurrence, the first entry is dropped too, so no copy of
                        // a duplicated legal ID survives in the map.
                        if (records.containsKey(legalId)) {
                            System.err.println("Duplicated Record: " + records.get(legalId));
                            prevDuplicatedLine = line;
                            records.remove(legalId);
                            dublicatedLegalIdSet.add(legalId);
                            continue;
                        } else {
                            // The address is the rest of the line after the fourth comma. A record whose
                            // recn or year is not a whole number is reported and skipped.
                            try {
                                records.put(
                                        legalId,
                                        new Customer(Integer.valueOf(attribute[0].trim()),
                                                attribute[1],
                                                Integer.valueOf(attribute[2].trim()),
                                                attribute[3],
                                                line.split(",", 5)[4]));
                            } catch (NumberFormatException e) {
                                System.err.println("Invalid Record: " + line);
                            }
                        }
                    }
                } else {
                    // The address continues on this line
                    if (records.containsKey(legalId)) {
                        // Continuation lines after a skipped duplicate are added to
                        // prevDuplicatedLine instead of to any record, because legalId is no
                        // longer in the map.
                        records.get(legalId).append(line);
                    }  else {
                        prevDuplicatedLine += line;
                    }
                }

            }
            // A duplicate that ends the file is reported too.
            if (!"".equals(prevDuplicatedLine)) {
                System.err.println("Duplicated Record: " + prevDuplicatedLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return records;
    }

    private boolean isNumber(String number) {
        // Passes empty strings, digits, spaces and punctuation; only ASCII letters make a field
        // not count as a number.
        Pattern pattern = Pattern.compile("[a-zA-Z]");
        return !pattern.matcher(number).find();
    }

    public void createFile() {
        try {
            File file = new File("output.txt");
            if (file.exists()) {
                // If the file exists it is truncated, so each run overwrites any previous output.
                bufferedWriter = Files.newBufferedWriter(file.toPath(), StandardOpenOption.TRUNCATE_EXISTING);
            } else {
                bufferedWriter = Files.newBufferedWriter(file.toPath(), StandardOpenOption.CREATE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeToFile(String customer) {
        try {
            // Throws NullPointerException if createFile failed or was never called.
            bufferedWriter.write(customer + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeFile() {
        try {
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
