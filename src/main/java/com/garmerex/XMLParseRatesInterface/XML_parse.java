package com.garmerex.XMLParseRatesInterface;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.time.LocalDate;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This class parses rates from the MDDS output CSV file and creates an XML call interface
 * for the MDDS.
 * An optimized approach with more functions is possible.
 *
 */
public class XML_parse {

    /**
    * Main function to parse rates from the MDDS output CSV file and creates an XML call interface
    * for the MDDS.
    *
    *
    * input:
    * 	args[0]: String: properties file path.
    *
    * output:
    * 	-
    */
    public static void main(String[] args) throws IOException {
        // Get Properties object
        String properties_file = args[0];
        Properties prop = null;
        try {
            // getProperties exits the JVM itself on read failure, so this catch is not reached
            // from it.
            prop = Functions.getProperties(properties_file);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Filename for the input data to be read in.
        String fileName = prop.getProperty("path.input") + LocalDate.now() + prop.getProperty("name.rates") ;
        // Get Logger object
        Logger logger = Functions.createLogger(XML_parse.class.getName(), prop.getProperty("name.xmllog"), prop.getProperty("path.output"), prop);
        // Records go only to the dated log file and not to the parent console handler.
        logger.setUseParentHandlers(false);
        logger.info("Logger initialized");
        // Path and filename for the XML output file.
        File xmlOutputFile = new File( prop.getProperty("path.output") + LocalDate.now() + prop.getProperty("name.xmlout"));
        logger.info("Output CSV initialized");
        //read the rates file given as "fileName" and return it as a Java List: List<List<String>>
        logger.info("Read MDDS output CSV: " + fileName);
        List<List<String>> records = Functions.readCSV(fileName, prop);
        // The loop below runs up to this index inclusive, so every record is visited.
        int lastRecordIndex = records.size()-1;
        logger.info(records.size() + " data set where loaded from MDDS output CSV " + fileName);
        //create String Buffer and append all generated XML call interface data
        StringBuilder xml_group_call = new StringBuilder();
        // The head and end wrap all entries; if no row is valid, the output holds only the head
        // and the end.
        xml_group_call.append(prop.getProperty("xml.head")); //xml head
        try {
            logger.info("Print Stream to " + xmlOutputFile + " initialized.");
            // The output file is created or truncated here, before any row is processed.
            PrintStream myWriter = new PrintStream(xmlOutputFile); //Print XML to "xmlOutputFile"
            for (int i = 0; i <= lastRecordIndex; i++) {
                try{
                    logger.info("Rates validation on >" + records.get(i).get(Integer.parseInt(prop.getProperty("ReferenceRates.RatesColumn"))) + "<");
                    //only if the indicated column exists and is a double number, call XML interface creation function
                    Double.parseDouble(records.get(i).get(Integer.parseInt(prop.getProperty("ReferenceRates.RatesColumn"))));
                    //always pass Logger object to function to have a good log file for error detection
                    String xml_line = Functions.getXMLasString(records.get(i), prop, logger);
                    xml_group_call.append(xml_line);
                    logger.info("Dataset " + i + "\n" + xml_line + "\n" + "appended to string.");
                }catch(NumberFormatException | IndexOutOfBoundsException nfe){
                    logger.warning("NULL value in line " + i + " of " + fileName);
                    logger.warning(records.get(i).toString());
                }
            }// end calling XMlFunction with Data from MDDS and write file
            xml_group_call.append(prop.getProperty("xml.end"));
            myWriter.print(xml_group_call.toString());
            myWriter.close(); //close PrintStream to empty stream
        }
        catch (IOException e){
            logger.warning("Error while writing XML to CSV.");
            logger.warning(e.getMessage());
            logger.warning(e.toString());

            Functions.progExit( prop, false);
            System.exit(1);
        }
        // The success event is written only after the output file has been written and closed.
        Functions.progExit( prop, true);
    }//end main
}
