/*
 * Checks how FileManager reads a customer CSV: every copy of a duplicated legal ID is dropped and
 * reported on standard error, an address carried onto the next line is joined back, numbers with
 * spaces still parse, and a record whose year is not a number is skipped and reported. Each test
 * compares sorted record strings and the exact error lines.
 */
package code;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileManagerTest {

    /**
     * A fresh buffer each test, since JUnit by default makes a new instance per test method, so
     * reportedLines sees only that test's output.
     */
    private final ByteArrayOutputStream reported = new ByteArrayOutputStream();
    private PrintStream stderr;

    @BeforeEach
    void captureStderr() {
        stderr = System.err;
        // Auto-flush is on so each printed line reaches the buffer before it is read; the original
        // stream is put back after each test.
        System.setErr(new PrintStream(reported, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void restoreStderr() {
        System.setErr(stderr);
    }

    private List<String> read(String file) {
        Map<String, Customer> records = new FileManager().readFileAndExcludeDublicatedValues(file);
        // Map order is not relied on: values are turned into their toString form and sorted, so
        // expected lists must be in string order.
        return records.values().stream().map(Customer::toString).sorted().collect(Collectors.toList());
    }

    private List<String> reportedLines() {
        return reported.toString(StandardCharsets.UTF_8).lines().collect(Collectors.toList());
    }

    @Test
    void readsSampleDroppingAndReportingEveryCopyOfDuplicatedLegalId() {
        assertEquals(List.of(
                "1, Anna Berg, 1950, A100, 12 Oak Street",
                "3, Chloe Dunn, 1990, C300, 77 Pine Avenue, Flat 2",
                "4, Dan Evans, 1972, D400, 9 Birch Lane",
                "5, Eva Fox, 1998, E500, 31 Cedar Close",
                "6, Finn Gray, 2000, F600, 5 Maple Court"), read("customers.csv"));
        // The first copy is reported in record form with spaces after commas, the later copy as
        // its raw file text.
        assertEquals(List.of(
                "Duplicated Record: 2, Ben Carter, 1985, B200, 4 Elm Road",
                "Duplicated Record: 7,Gus Hill,1968,B200,18 Ash Grove"), reportedLines());
    }

    @Test
    void keepsDroppingLaterCopiesAndTheirRunOnLines(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("three-copies.csv");
        Files.write(file, List.of(
                "recn,name,yob,legalId,address",
                "1,Ann,1980,X1,1 First St",
                "2,Bob,1981,Y2,2 Second St",
                "3,Cid,1982,X1,3 Third St,",
                " Unit 3",
                "4,Dee,1983,X1,4 Fourth St"));

        assertEquals(List.of("2, Bob, 1981, Y2, 2 Second St"), read(file.toString()));
        assertEquals(List.of(
                "Duplicated Record: 1, Ann, 1980, X1, 1 First St",
                "Duplicated Record: 3,Cid,1982,X1,3 Third St, Unit 3",
                "Duplicated Record: 4,Dee,1983,X1,4 Fourth St"), reportedLines());
    }

    @Test
    void readsNumbersWithSpacesAndSkipsRecordWhoseYearIsNotANumber(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("numbers.csv");
        // "1 " and " 1980" still parse as numbers; "n/a" makes record 2 invalid, yet reading goes
        // on to record 3.
        Files.write(file, List.of(
                "recn,name,yob,legalId,address",
                "1 ,Ann, 1980,X1,1 First St",
                "2,Bob,n/a,Y2,2 Second St",
                "3,Cid,1982,Z3,3 Third St"));

        assertEquals(List.of("1, Ann, 1980, X1, 1 First St", "3, Cid, 1982, Z3, 3 Third St"), read(file.toString()));
        assertEquals(List.of("Invalid Record: 2,Bob,n/a,Y2,2 Second St"), reportedLines());
    }
}
