package code;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class FileManagerTest {

    @Test
    void readsSampleDroppingEveryCopyOfDuplicatedLegalId() {
        Map<String, Customer> records = new FileManager().readFileAndExcludeDublicatedValues("customers.csv");

        List<String> customers = records.values().stream()
                .map(Customer::toString).sorted().collect(Collectors.toList());
        assertEquals(List.of(
                "1, Anna Berg, 1950, A100, 12 Oak Street",
                "3, Chloe Dunn, 1990, C300, 77 Pine Avenue, Flat 2",
                "4, Dan Evans, 1972, D400, 9 Birch Lane",
                "5, Eva Fox, 1998, E500, 31 Cedar Close",
                "6, Finn Gray, 2000, F600, 5 Maple Court"), customers);
    }
}
