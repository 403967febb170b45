/*
 * Checks the rates converter with JUnit 4, both end to end and through the Functions helpers. The
 * end-to-end tests put a semicolon-separated CSV named after today's date into a temporary input
 * folder and point a copy of the shipped properties at temporary input and output folders. They
 * then run XML_parse, either in this JVM or as a child JVM, and read the XML and log it leaves in
 * the output folder. The other tests cover rate formatting under a German default locale, line
 * splitting and CSV reading.
 */
package com.garmerex.XMLParseRatesInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XML_parseTest {

    /**
     * JUnit creates a fresh root for each test and deletes it afterwards, so the "in" and "out"
     * folders and test.properties never clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The shipped settings, with input and output in the temporary folder, written there. */
    private String settings(File in, File out) throws IOException {
        Properties prop = Functions.getProperties("config/XMLParseRates.properties");
        prop.setProperty("path.input", in.getPath() + File.separator);
        prop.setProperty("path.output", out.getPath() + File.separator);
        File file = new File(tmp.getRoot(), "test.properties");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // The settings must exist as a file because main receives only a path to them.
            prop.store(stream, null);
        }
        return file.getPath();
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void runWritesTodaysXmlAndLogsRowsWithoutRate() throws IOException {
        File in = tmp.newFolder("in"), out = tmp.newFolder("out");
        File csv = new File(in, LocalDate.now() + "_rates.csv");
        // The rows cover a plain row, a quoted identifier, a NULL rate, a blank line and an
        // identifier with no mapping.
        write(csv, "Identifier;EffectiveDate;Term;Rate\n"
                + "EURON;20200106;ON;0.5\n"
                + "\"EUR3M\";20200106;3M;-1.25\n"
                + "GBP6M;20200106;6M;NULL\n"
                + "\n"
                + "XXX1M;20200106;1M;2\n");

        XML_parse.main(new String[] {settings(in, out)});

        // EURON yields four lines, one per desk and frequency, while 3M and unknown rows yield one
        // line per desk. 20200106 becomes 2020-01-06, and rates get eight decimals, so 0.5 becomes
        // 0.50000000 and 2 becomes 2.00000000.
        String on = "<Rate baseRate=\"EUR-ESTR\" currency=\"EUR\" desk=\"%s\" term=\"%s\" date=\"2020-01-06\" value=\"0.50000000\"/>\n";
        String m3 = "<Rate baseRate=\"EUR-EURIBOR\" currency=\"EUR\" desk=\"%s\" term=\"3M\" date=\"2020-01-06\" value=\"-1.25000000\"/>\n";
        // The unknown identifier still produces rows, but with empty baseRate, currency and term.
        String unknown = "<Rate baseRate=\"\" currency=\"\" desk=\"%s\" term=\"\" date=\"2020-01-06\" value=\"2.00000000\"/>\n";
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Rates>\n"
                + String.format(on, "FRA", "DAILY") + String.format(on, "LDN", "DAILY")
                + String.format(on, "FRA", "WEEKLY") + String.format(on, "LDN", "WEEKLY")
                + String.format(m3, "FRA") + String.format(m3, "LDN")
                + String.format(unknown, "FRA") + String.format(unknown, "LDN")
                + "</Rates>\n",
                read(new File(out, LocalDate.now() + "_rates.xml")));
        String log = read(new File(out, LocalDate.now() + "_XMLParseRates.log"));
        // Five rows are counted because the blank line counts as data.
        assertTrue(log, log.contains("5 data set where loaded"));
        assertTrue(log, log.contains("WARNING: NULL value in line 2 of " + csv.getPath()));
        assertTrue(log, log.contains("WARNING: NULL value in line 3 of " + csv.getPath()));
    }

    @Test
    public void rateIsWrittenWithADotInADecimalCommaLocale() {
        Locale locale = Locale.getDefault();
        // The German locale uses a decimal comma, so the expected dot shows the formatting ignores
        // the default locale. The finally block restores the locale for other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            Properties prop = new Properties();
            prop.setProperty("ReferenceRates.EffectiveDate", "1");
            prop.setProperty("ReferenceRates.Term", "2");
            prop.setProperty("ReferenceRates.RatesColumn", "3");
            prop.setProperty("Funding.Desk", "FRA");
            prop.setProperty("Funding.Freq", "DAILY");
            // With this template, only the sixth format argument, the formatted rate, reaches the
            // result.
            prop.setProperty("xml.template", "%6$s");
            prop.setProperty("xml.remove", "");
            assertEquals("1234.50000000", Functions.getXMLasString(
                    Arrays.asList("EURON", "20200106", "ON", "1234.5"), prop, Logger.getAnonymousLogger()));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void csvLinesAreSplitOnSemicolonsAfterTheHeader() throws IOException {
        // The quotes and the comma survive, so the split happens only at semicolons.
        assertEquals(Arrays.asList("\"EUR3M\"", "20200106", "3M", "1,5"),
                Functions.getRecordFromLine("\"EUR3M\";20200106;3M;1,5"));
        File csv = tmp.newFile("rates.csv");
        write(csv, "Identifier;EffectiveDate;Term;Rate\nEURON;20200106;ON;0.5\n");
        // The header line is dropped, and empty properties are enough to read the file.
        List<List<String>> records = Functions.readCSV(csv.getPath(), new Properties());
        assertEquals(Arrays.asList(Arrays.asList("EURON", "20200106", "ON", "0.5")), records);
    }

    @Test
    public void missingInputEndsWithStatusOneAndNoXml() throws Exception {
        File in = tmp.newFolder("in"), out = tmp.newFolder("out");
        // A child JVM is used because the expected result is a process exit status, which a direct
        // call to main can't report. It reuses this JVM's java binary and classpath. Its output
        // goes to a file, so a full pipe can't block waitFor.
        Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), XML_parse.class.getName(), settings(in, out))
                .redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "child.out")).start();
        assertEquals(1, process.waitFor());
        assertFalse(new File(out, LocalDate.now() + "_rates.xml").exists());
    }
}
