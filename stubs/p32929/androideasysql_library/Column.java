// Stand-in for the EasyDB library's Column: a table column's name and its SQL types.
package p32929.androideasysql_library;

import android.text.TextUtils;

public class Column {
    final String name;
    final String types;

    /**
     * The types are the column's SQL, joined with spaces, for example "text", "unique".
     */
    public Column(String name, String... types) {
        this.name = name;
        this.types = TextUtils.join(" ", types);
    }
}
