package com.jaltatia.ccr.cat.component.password;

import com.jaltatia.ccr.cat.AuditorConstants;
import com.jaltatia.ccr.cat.Input;

import java.io.Console;

/**
 * Reads a password: typed characters are not shown when a console is attached,
 * otherwise the line comes from the audit's input like every other answer.
 */
public class PasswordField {

    public static String readPassword(String prompt) {
        System.out.print(prompt);
        Console console = System.console();
        // In unattended mode the answer is read from the audit's input even when a console is
        // attached, so a response file is read instead of the keyboard.
        if (console != null && !"unattended".equalsIgnoreCase(AuditorConstants.instance.getMODE()))
            return new String(console.readPassword());
        return Input.instance().nextLine();
    }

    public static String readPassword(String prompt, String given) {
        String password = readPassword(prompt);
        // An empty answer keeps the given value; any other answer replaces it.
        return "".equals(password) ? given : password;
    }
}
