package com.portal.ability.utils;

public class StringUltil {

    public static String Pretty(String value) {
        String mCurso = "";
        String[] it = value.split(" ");

        try {
            for (int index = 0; index < it.length; index++) {
                if (it[index].isEmpty() && it.length > 1) continue;
                mCurso += it[index].substring(0, 1).toUpperCase() +
                        it[index].substring(1, it[index].length()).toLowerCase() + " ";

            }
        } catch (Exception e) {
            return "Não cadastrado";
        }

        return mCurso;
    }
}
