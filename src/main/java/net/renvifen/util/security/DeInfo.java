/*
 * Decrypts its single argument with the bundled key, then prints "0" and the user data, or the
 * numeric error code.
 */
package net.renvifen.util.security;

import java.io.IOException;

public class DeInfo {
  public static void main(String[] args) throws IOException {
    if (args.length != 1) {
      System.out.println("Usage: java -jar security.jar <crypto-text>");
    } else {
        int result = -99;
        Info info = new Info();
        if ((result = info.decrypt(args[0])) == 0) {
            String user_data = info.getValue("userData");
            int pos = 0;
            // Output starts at the first "nop=", so "a=1&nop=2" prints "nop=2"; without it the
            // whole user data prints.
            if (user_data.indexOf("nop=") != -1) {
                pos = user_data.indexOf("nop=");
            }
            System.out.println(new StringBuffer().append("0\n")
		               .append(user_data.substring(pos))
			       .toString());
        } else {
            System.out.println(result);
        }
    }
  }
}
