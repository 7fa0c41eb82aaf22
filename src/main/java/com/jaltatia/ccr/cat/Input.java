/*
 * Supplies input lines to the menus from a file, or from standard input when no file is named.
 * Each line read is also written to a ".input" capture file unless the source is that file, so a
 * captured session can be replayed by reading it. The first instance(file) call fixes the source;
 * later calls, including instance(), return that object unchanged.
 */
package com.jaltatia.ccr.cat;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class Input {
    private static Logger log = Logger.getLogger(Input.class);
    private static final String INPUTFILE = ".input";
    private static Input instance = null;
    
    private FileWriter inputCaptor;
    private Scanner scanner;
    public static Input instance(String file){
        if( instance == null ){
            instance = new Input(file);
        }
        return instance;
    }
    public static Input instance(){
        return instance(null);
    }
    /**
     * When the reader fails, scanner is still null and the run stops; when only the capture writer
     * fails, reading goes on without capture.
     */
    private Input(String file) {
        try {
        	if (file == null || "".equals(file) )
        		scanner = new Scanner(System.in);
        	else
        		scanner = new Scanner(new FileReader(file));        	
        	
        	if(INPUTFILE.equals(file) )
        		inputCaptor = null;
        	else
        		inputCaptor = new FileWriter(INPUTFILE);
		} catch (IOException e) {
			if (scanner == null) {
				// without its input the run cannot go on, and nothing is left open
				String msg = "error, reading input file, " + file;
				log.error(msg, e);
				throw new RuntimeException(msg, e);
			}
		    String msg = "error, creating input capture file, " + INPUTFILE;
            log.error(msg, e);
            inputCaptor = null;
		}
    }
    
    public String nextLine(){
        
        String line;
        // Lines whose trimmed text starts with "#" are skipped but still captured; for the lines
        // "# note", "  #x", "q" the result is "q".
        do{
            line = scanner.nextLine();
	        if( inputCaptor != null ){
	            try {
                    inputCaptor.write(line+"\n");
                    inputCaptor.flush();
                } catch (IOException e) {
                    String msg = "error, writing to input capture file," + line;
                    log.error(msg, e);
                }
	        }
        } while( line.trim().startsWith("#") );
	    
        return line;
    }

    /**
     * The capture file is flushed and closed before the scanner; the singleton is not reset.
     */
    public void close() {
        try {
            if( inputCaptor != null ){
                inputCaptor.flush();
                inputCaptor.close();
            }
        } catch (IOException e) {
            String msg = "error, closing input capture file.";
            log.error(msg, e);
        }
        scanner.close();
    }

}
