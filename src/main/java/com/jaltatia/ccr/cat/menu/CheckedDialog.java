package com.jaltatia.ccr.cat.menu;

import com.jaltatia.ccr.cat.AuditorConstants;
import com.jaltatia.ccr.cat.Input;
import com.jaltatia.ccr.cat.component.ComponentFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reading from console with a prompt and it will repeat
 * the prompt if input does not match the syntax.
 */

public class CheckedDialog {
    private String prompt, syntax, indent;
    private boolean number = false;
    private long min, max;

    public CheckedDialog(String prompt, int indent, String syntax) {
            this.prompt = prompt;
            this.syntax = syntax;
            StringBuilder sb = new StringBuilder();
            for(int i=0; i<indent; i++)
                    sb.append(' ');
            this.indent = sb.toString();
    }

    public CheckedDialog(String prompt, int indent, long min, long max) {
            this(prompt, indent, "\\d{1,18}"); // up to 18 digits always fit a long
            this.number = true;
            this.min = min;
            this.max = max;
    }

    /**
     * Reading from console and return a string if 
     * the string is accepted.
     *
     * @return a string from console
     */
    public String getInput() {
    	// Repeats until accepted. In unattended mode the prompt is not printed, but the error line
    	// still is.
    	while(true) {
    		if(!AuditorConstants.instance.getMODE().equalsIgnoreCase("unattended")){  
    			System.out.print(indent + prompt);
    		}
			String str = Input.instance().nextLine().trim();
			Pattern p = Pattern.compile(this.syntax);
			Matcher m = p.matcher(str);
			// matches() needs the whole trimmed line to fit the syntax. In number mode the range
			// is then checked inclusively, so with min 1 and max 5 the input "7" is rejected.
			if(m.matches()){
                                if(!this.number) return str;
				long v = Long.parseLong(str);
				if(min <= v && v <= max) return str;
			}
			System.out.println(indent + ComponentFactory.messageResourceFactory.getMessage("checkeddialog.error.msg"));
		}    	  
    }
    
    /**
     * Reading from console and return the string if it is
     * accepted, or return the default string.
     * 
     * @param defStr default string
     * @return the user's choice
     */
    public String getInput(String defStr) {
    	// An empty line returns defStr without checking it against the syntax or range. Unlike
    	// getInput(), this always prints the prompt.
    	while(true) {
    		System.out.print(indent + prompt);
			String str = Input.instance().nextLine().trim();
			if("".equals(str))
				return defStr;
			
			Pattern p = Pattern.compile(this.syntax);
			Matcher m = p.matcher(str);
			if(m.matches()){
                                if(!this.number) return str;
				long v = Long.parseLong(str);
				if(min <= v && v <= max) return str;
			}
			System.out.println(indent + "input error, try again.");
		}    	  
    }
}
