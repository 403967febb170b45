package com.garmerex.XMLParseRatesInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Functions {
	/**
	* getProperties(prop_file)	
	* 	read the property file given as parameter and return as Properties file.
	* 	is a missing Properties file is handled.
	*   Function calls System.exit(1) on error.
	* 
	* input:
	* 	prop_file: full file path for the properties file.
	* 
	* output:
	* 	Properties File Object. 
	*/
	public static Properties getProperties(String prop_file) throws IOException {
		// Every open, load or close failure ends the JVM with status 1, so no IOException reaches
		// the caller.
		InputStreamReader in = null;
	    Properties properties = new Properties();
	    try {
	    	in = new InputStreamReader(new FileInputStream(prop_file), "UTF-8");
            try
            {
            	properties.load(in);
            }
            catch (IOException e)
            {
                  e.printStackTrace();
                  System.exit(1);
            }
	    } catch (UnsupportedEncodingException e) {
	          e.printStackTrace();
	          System.exit(1);
	    } catch (FileNotFoundException e) {
	          e.printStackTrace();
	          System.exit(1);
	    }
	    finally
	    {
	          if (in != null) {
	              try
	              {
	                  in.close();
	              }
	              catch (IOException e)
	              {
	                  e.printStackTrace();
	                  System.exit(1);
	              }
	          }
	    }
	    return properties;
	}
	
	/**
	* getXMLasString(csv_line_as_list, prop, logger)	
	* 	function to modify information from the String list csv_line_as_list to create the XML interface string.
	* 	all necessary parameters are collected from the Properties file prop and added to the format
	*   given by the property xml.template.
	*   For the terms ON and TN one entry per frequency in Funding.Freq is created, otherwise the
	*   term mapping <identifier>.Term is used.
	* 
	* input:
	* 	prop: Properties File Object.
	* 	csv_line_as_list: List<String> object for one dataset.
	* 	logger: Logger object.
	* 
	* output:
	* 	XML string for calling the MDDS. 
	*/
	public static String getXMLasString(List<String> csv_line_as_list, Properties prop, Logger logger) {
		// The first column is used as a property key prefix after stripping leading and trailing
		// double quotes, so a field "ABC" looks up ABC.BaseRate, ABC.Currency and ABC.Term.
		logger.info("Create XML for Baserate " + prop.getProperty(csv_line_as_list.get(0).replaceAll("^\"+|\"+$", "") + ".BaseRate" ));
		String baseRate = prop.getProperty(csv_line_as_list.get(0).replaceAll("^\"+|\"+$", "") + ".BaseRate" );
		String ccy = prop.getProperty(csv_line_as_list.get(0).replaceAll("^\"+|\"+$", "") + ".Currency" );
		String[] fundingDesk = prop.getProperty("Funding.Desk").split(";");
		String[] freq = prop.getProperty("Funding.Freq").split(";");
		// Column indexes come from properties; the date column must hold at least eight characters
		// in yyyyMMdd form.
		String effDate = dateFormat(csv_line_as_list.get(Integer.parseInt(prop.getProperty("ReferenceRates.EffectiveDate"))));
		// The rate is formatted to eight decimals in the default locale, so a decimal comma is
		// turned back into a dot, e.g. 0.5 becomes 0,50000000 and then 0.50000000.
		String rate = String.format("%.8f", Double.parseDouble(csv_line_as_list.get(Integer.parseInt(prop.getProperty("ReferenceRates.RatesColumn")))) ).replaceAll(",", ".");
		String freq_mapping = prop.getProperty(csv_line_as_list.get(0).replaceAll("^\"+|\"+$", "") + ".Term" );
		String[] TNON = {"ON" , "TN"};

		String xml = "" ;
		String term = csv_line_as_list.get(Integer.parseInt(prop.getProperty("ReferenceRates.Term")));

		// For ON and TN one entry is built per frequency and desk, e.g. two frequencies and three
		// desks give six entries; any other term gives one entry per desk using the
		// <identifier>.Term mapping.
		if (Arrays.asList(TNON).contains(term)) {
			logger.info("Creation of XML for Frequency:" + Arrays.toString(freq));
			// xml.template must take its six arguments in this order: base rate, currency, desk,
			// frequency or term, date, rate.
			for (int k = 0; k < freq.length; k++) 
				for (int j = 0; j < fundingDesk.length; j++) 
					xml = xml + String.format(prop.getProperty("xml.template"), baseRate, ccy, fundingDesk[j], freq[k], effDate, rate);
		}
		else {
			for (int j = 0; j < fundingDesk.length; j++) 
				xml = xml + String.format(prop.getProperty("xml.template"), baseRate, ccy, fundingDesk[j], freq_mapping, effDate, rate);
		}
	    // Every occurrence of xml.remove is deleted from the whole concatenated text, so that
	    // property must be set.
	    return xml.replace(prop.getProperty("xml.remove"), "");
	}
	
	/**
	* dateFormat(str)	
	* 	Formates a date string 
	* 
	* input:
	* 	str: string for the input date format for example '20200106'
	* 
	* output:
	* 	date string in the format yyyy-MM-dd. 
	*/
	public static String dateFormat(String str) {
		// Only the first eight characters are used, e.g. 20200106 gives 2020-01-06; a shorter
		// string throws StringIndexOutOfBoundsException.
		return str.substring(0,4) + "-" + str.substring(4,6) + "-" + str.substring(6,8);
	}
	
	/**
	* createLogger(loggerName, logFileName, logFilePath, prop)	
	* 	Set up and creates a new logger.
	* 	Is the logger setup failed the function calls System.exit(1) and progExit.
	* 
	* input:
	* 	loggerName: Name of the logger
	* 	logFileName: filename
	* 	logFilePath: file path
	* 	prop: Properties Object
	* 
	* output:
	* 	Logger object
	*/
	public static Logger createLogger(String loggerName, String logFileName, String logFilePath, Properties prop) {
		
		Logger logger = Logger.getLogger(loggerName);  
		FileHandler fh;  
	
		try {
			// No separator is inserted, so logFilePath must end with one, e.g. logs/ plus
			// 2020-01-06 plus x.log gives logs/2020-01-06x.log.
			fh = new FileHandler(logFilePath + LocalDate.now() + logFileName);  
			logger.addHandler(fh);
			SimpleFormatter formatter = new SimpleFormatter();  
			fh.setFormatter(formatter);
			logger.info("Logscript initialized");
		} catch (SecurityException e) {
			e.printStackTrace();
			// The error event is written before exiting so a failed logger setup is still
			// reported.
			progExit(prop, false);
			System.exit(1);  
		} catch (IOException e) {
			e.printStackTrace(); 
			progExit(prop, false);
			System.exit(1);  
		}  
		return logger;  
	}
	
	/**
	* getRecordFromLine(line)	
	* 	read a single line and split it at every semicolon.
	* 
	* input:
	* 	line: line to be parsed. 
	* 
	* output:
	* 	List<String> object.
	*/
	public static List<String> getRecordFromLine(String line) {
	    List<String> values = new ArrayList<String>();
	    // Fields are split only on semicolons and keep their quotes; quotes are stripped only
	    // where the first column is used as a key.
	    try (Scanner rowScanner = new Scanner(line)) {
	        rowScanner.useDelimiter(";");
	        while (rowScanner.hasNext()) {
	            values.add(rowScanner.next());
	        }
	    }
	    return values;
	}
	
	/**
	* readCSV(path, prop)	
	* 	read csv file line by line and add the processed list with the getRecordFromLine function.
	* 	Results are collected into a List<List<String>> object and returned.
	* 
	* input:
	* 	path: path to the CSV file
	* 	prop: Properties object
	* 
	* output:
	* 	List<List<String>> object.
	*/
	public static List<List<String>> readCSV(String path, Properties prop) {
	    List<List<String>> records = new ArrayList<List<String>>();
	    try {
	        Scanner scanner = new Scanner(new File(path));
	        // The first line is taken as the header; an empty file yields an empty list.
	        if (scanner.hasNext()) {
	            // Skip column names.
	            scanner.nextLine();
	        }
	        while (scanner.hasNextLine()) {
	            records.add(getRecordFromLine(scanner.nextLine()));
	        }
	        scanner.close();
	    }
	    catch (FileNotFoundException e) { 
	    	e.printStackTrace();
			System.out.println("Exception Catched!"); 
            System.out.println(e); 	
			progExit(prop, false);
			System.exit(1);  
	    } 
	    return records;
	}
	
	/**
	* progExit(prop, succ)	
	* 	write a final system event for success and failure via Event Manager.
	* 	two separate event ids must exist (see properties)
	* 
	* input:
	* 	prop: Properties object
	*  succ: boolean false for fail
	*/ 
	public static void progExit(Properties prop, Boolean succ) {
		// Both commands are built up front; the description text is appended directly to the
		// configured string without a separator.
		String succDocmd = "eventcreate  /l APPLICATION /so \"" + prop.getProperty("sys.source") + "\"" + " /t " + "SUCCESS" + " /id " + prop.getProperty("sys.successNr") + " /d \"" + prop.getProperty("sys.successString") + "detailliertere Beschreibung" + "\"";
		String errorDocmd = "eventcreate  /l APPLICATION /so \"" + prop.getProperty("sys.source") + "\"" + " /t " + "ERROR" + " /id " + prop.getProperty("sys.errorNr") + " /d \"" + prop.getProperty("sys.errorString") + "detailliertere Beschreibung" + "\"";
		// A failure to start eventcreate ends the JVM with status 1 on either path.
		if (succ == true) {
			try {
				Runtime.getRuntime().exec(succDocmd);
			} catch (IOException e) {
				e.printStackTrace();
	            System.exit(1);
			}
		}
		else {
			try {
				Runtime.getRuntime().exec(errorDocmd);
			} catch (IOException e) {
				e.printStackTrace();
	            System.exit(1);
			}
		}
	}
	
	

}
