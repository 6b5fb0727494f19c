/*
 * Title-cases each space-separated word and returns a fallback text if a word cannot be processed.
 */
package com.portal.ability.utils;

public class StringUltil {

    public static String Pretty(String value) {
        String pretty = "";
        String[] words = value.split(" ");

        try {
            for (int index = 0; index < words.length; index++) {
                // Empty words from repeated spaces are skipped. For example, "ana  SILVA" becomes
                // "Ana Silva ", with a trailing space. The input "" yields a lone empty word,
                // whose substring throws, so the fallback is returned.
                if (words[index].isEmpty() && words.length > 1) continue;
                pretty += words[index].substring(0, 1).toUpperCase() +
                        words[index].substring(1, words[index].length()).toLowerCase() + " ";

            }
        } catch (Exception e) {
            return "Não cadastrado";
        }

        return pretty;
    }
}
