/*
 * Stores and searches an index of product entries (title, link, type, position) keyed by product
 * code, on the database that DatabaseContent supplies. For import, getImportInsertString supplies
 * the insert SQL, getBlankRecord supplies a DataIndex, and importInsert binds that record's fields
 * into a prepared statement. searchQuery filters by title prefix and product code and orders by
 * position. fuzzySearch matches up to three words against a lowercased copy of the title in a
 * TITLE_lower column. CREATE_TABLE does not define that column, so checkFuzzyNotVirtualTables must
 * add and fill it before fuzzySearch's queries can run.
 */
package obmemex.androidR.content;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

public class TableIndex extends ObmemexTable {

    /**
     * The table is created without the TITLE_lower column that every fuzzy query reads;
     * createFuzzyIndexNotVirtualTables adds it later.
     */
    public static final String CREATE_TABLE = "CREATE TABLE if not exists PRODUCT_INDEX ( _id INTEGER PRIMARY KEY autoincrement,PRODUCT_CODE TEXT NOT NULL ,TITLE TEXT ,LINK TEXT ,TYPE TEXT ,POS INTEGER )";

    private static final String TABLE_NAME = "PRODUCT_INDEX";
    private static final String FIELD_ID = "_id";
    private static final String FIELD_PRODUCT_CODE = "PRODUCT_CODE";
    private static final String FIELD_TITLE = "TITLE";
    private static final String FIELD_LINK = "LINK";
    private static final String FIELD_TYPE = "TYPE";
    private static final String FIELD_POS = "POS";

    /**
     * The parameter order here (product code, title, link, type, position) is the order in which
     * importInsert binds indices 1 to 5; _id is filled by autoincrement.
     */
    private static final String INSERT = "insert into "
            + TABLE_NAME + " ( "
            + FIELD_PRODUCT_CODE + ","
            + FIELD_TITLE + ","
            + FIELD_LINK + ","
            + FIELD_TYPE + ","
            + FIELD_POS
            + ") values ( ?,?,?,?,? )";

    public TableIndex() {
        super(DatabaseContent.getDB(),"TableIndex", TABLE_NAME, FIELD_PRODUCT_CODE, FIELD_POS);
    }

    /**
     * Returns null instead of throwing when the query fails, so callers must check the cursor. A
     * size of zero or less means no row limit.
     */
    public Cursor searchQuery(String productCode, String title, int size) {
        // Strips brackets, braces, parentheses, semicolons and colons, and turns hyphens and
        // double quotes into spaces. A title that ends up empty adds no title filter at all.
        if (title != null)
            title = title
                .replace("(", "")
                .replace(")", "")
                .replace(";", "")
                .replace(":", "")
                .replace("[", "")
                .replace("]", "")
                .replace("{", "")
                .replace("}", "")
                .replace("-", " ")
                .replace("\"", " ")
                .trim();
        Cursor cursor = null;
        try {
            String[] columns = new String[]{FIELD_ID, FIELD_PRODUCT_CODE, FIELD_TITLE, FIELD_LINK, FIELD_TYPE, FIELD_POS};
            String whereClause = null;
            String[] whereArgs = null;
            // The title matches as a prefix, so "Blood c" becomes the LIKE pattern "Blood c%".
            if (title != null && title.length() > 0) {
                whereClause = FIELD_TITLE + " like ?";
                whereArgs = new String[]{title + "%"};
            }
            if (productCode != null) {
                if (whereClause == null) {
                    whereArgs = new String[]{productCode};
                    whereClause = FIELD_PRODUCT_CODE + " =?";
                } else {
                    whereClause += " and " + FIELD_PRODUCT_CODE + " =?";
                    // The argument array is rebuilt so that its order follows the placeholders:
                    // the title pattern first, then the product code.
                    whereArgs = new String[]{title + "%",  productCode};
                }
            }
            String limit = null;
            if (size > 0)
                limit = java.lang.Integer.toString(size);
            String orderedBy = FIELD_POS;
            cursor = DatabaseContent.getDB().query(TABLE_NAME, columns, whereClause, whereArgs, null, null, orderedBy, limit);
        } catch (Exception e) {
        }
        return cursor;
    }

    /**
     * Returns true when the fuzzy column exists and every row has it filled. Otherwise it adds and
     * fills the column once and returns the result of a second check.
     */
    public static final boolean checkFuzzyNotVirtualTables(final String productCode) {
        boolean success = checkForIndexFuzzyCapabilityNotVirtualTables(productCode);
        if (success == false) {
            createFuzzyIndexNotVirtualTables(productCode);
            // check for the presence of fuzzy search capabilities
            success = checkForIndexFuzzyCapabilityNotVirtualTables(productCode);
        }
        return success;
    }

    private static boolean checkForIndexFuzzyCapabilityNotVirtualTables(final String productCode) {
        boolean success = true;
        DatabaseContent.init(productCode);
        Cursor cursor = null;
        try {
                // SQLite's LIKE ignores ASCII case, so this pattern also matches the TITLE_lower
                // column that createFuzzyIndexNotVirtualTables adds.
                cursor = DatabaseContent.getDB().rawQuery("select * from sqlite_master where type = 'table' " +
                        "and name = 'PRODUCT_INDEX' and sql like '%TITLE_Lower%';", null);
            cursor.moveToFirst();
            // throws when the table definition has no TITLE_lower column
            cursor.getString(0);
        } catch (Exception e) {
            success = false;
            Log.d("FuzzySearch", "FuzzySearchNotFound");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // check that each product has a Title_lower field
        if (success == true) {
            // Any row with a null TITLE_lower makes the check fail, so the column is refilled.
            // This includes rows inserted through INSERT after the column was filled, because
            // INSERT does not set it.
            try {
                    cursor = DatabaseContent.getDB().rawQuery("select count(*) from PRODUCT_INDEX where TITLE_lower is null;", null);
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                if (count > 0)
                    success = false;
            } catch (Exception e) {
                Log.d("FuzzySearch", "FuzzySearchNotFound");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return success;
    }

    /**
     * Adding the column fails if it already exists. That error is only logged, so the update still
     * runs and recomputes TITLE_lower for every row.
     */
    private static void createFuzzyIndexNotVirtualTables(final String productCode) {
        DatabaseContent.init(productCode);
        try {
                DatabaseContent.getDB().execSQL("alter table PRODUCT_INDEX add TITLE_lower text;");
        } catch (Exception e) {
            Log.d("FuzzySearch", "FuzzySearchNotFound");
        }
        try {
                DatabaseContent.getDB().execSQL("update PRODUCT_INDEX set TITLE_lower = LOWER(Title);");
        } catch (Exception e) {
            Log.d("FuzzySearch", "FuzzySearchNotFound");
        }
    }

    /**
     * Splits on runs of spaces and keeps at most three words, padding with empty strings. "heart
     * rate" gives ["heart", "rate", ""], and "a b c d" drops "d".
     */
    private static String[] buildFuzzyQuery(String search) {
        String[] query = new String[3];
        String[] terms = search.split(" +");
        for (int test = 2; test >= 0; test--) {
            if (terms.length > test)
                query[test] = terms[test];
            else
                query[test] = "";
        }
        return query;
    }

    /**
     * Builds a two-half query for one, two or three words. The first half takes titles that start
     * with the first word, and the second takes titles that contain it elsewhere. Both halves also
     * require every other word anywhere in the title. The placeholder counts (3, 5, 8) must match
     * what buildFuzzyArgs returns.
     */
    private static String buildFuzzyString(String search, boolean labOnly) {
        String[] terms = buildFuzzyQuery(search);
        StringBuilder ret = new StringBuilder();
        String whereClause = "";
        // With labOnly, links must start with "lab" or "/lab" and must not end with "testlist.htm"
        // or "labiii.htm". The clause begins with " and", so it extends each half's where.
        if (labOnly) {
            whereClause += " and (link like '/lab%' or link like 'lab%') and not (link like '%testlist.htm' or link like '%labiii.htm')";
        }
        // The case is chosen by which words are present. An empty first word matches no case and
        // leaves only the tail, but fuzzySearch never runs a query for an empty search.
        if (terms[0].length() > 0 && terms[1].length() == 0 && terms[2].length() == 0) {
            ret.append("select * from (");
            ret.append(" select Title, Link, Type from PRODUCT_INDEX where instr(Title_lower, ?) = 1");
            ret.append(whereClause).append(" group by Title, Link, Type");
            ret.append(" union all");
            ret.append(" select Title, Link, Type from PRODUCT_INDEX where instr(Title_lower, ?) != 1 and instr(Title_lower, ?) > 0");
        } else if (terms[0].length() > 0 && terms[1].length() > 0 && terms[2].length() == 0) {
            ret.append("select * from (");
            ret.append(" select Title, Link, Type from PRODUCT_INDEX where instr(Title_lower, ?) = 1 and instr(Title_lower, ?) > 0");
            ret.append(whereClause).append(" group by Title, Link, Type");
            ret.append(" union all");
            // The first half uses "= 1" and this half uses "!= 1", so a row can match only one
            // half. Like the other cases, this half needs both words besides not starting with
            // the first.
            ret.append(" select Title, Link, Type from PRODUCT_INDEX where instr(Title_lower, ?) != 1 and instr(Title_lower, ?) > 0 and instr(Title_lower, ?) > 0");
        } else if (terms[0].length() > 0 && terms[1].length() > 0) {
            // Three words: the first half tests the first word twice, once for position and once
            // for containment, which is why buildFuzzyArgs passes t0 twice in each half.
            ret.append("select * from (");
            ret.append(" select Title, Link, Type from PRODUCT_INDEX where instr(Title_lower, ?) = 1 and instr(Title_lower, ?) > 0 and instr(Title_lower, ?) > 0 and instr(Title_lower, ?) > 0");
            ret.append(whereClause).append(" group by Title, Link, Type");
            ret.append(" union all");
            ret.append(" select Title, Link, Type from PRODUCT_INDEX where instr(Title_lower, ?) != 1 and instr(Title_lower, ?) > 0 and instr(Title_lower, ?) > 0 and instr(Title_lower, ?) > 0");
        }
        // This filter is appended to the second half only; the first half got it before "union
        // all". Each half has its own group by, which removes duplicate Title, Link, Type rows,
        // and at most 200 rows are returned.
        ret.append(whereClause).append(" group by Title, Link, Type) as results limit 200;");
        return ret.toString();
    }

    /**
     * Lowercases the words because they are matched against TITLE_lower with instr, which is
     * case-sensitive. For "Heart Rate" it returns ["heart", "rate", "heart", "heart", "rate"],
     * which fills the five placeholders of the two-word query in order.
     */
    private static String[] buildFuzzyArgs(String search) {
        String[] terms = buildFuzzyQuery(search);
        String t0 = terms[0].toLowerCase(), t1 = terms[1].toLowerCase(), t2 = terms[2].toLowerCase();
        if (t0.length() > 0 && t1.length() == 0 && t2.length() == 0) {
            return new String[]{t0, t0, t0};
        } else if (t0.length() > 0 && t1.length() > 0 && t2.length() == 0) {
            return new String[]{t0, t1, t0, t0, t1};
        } else if (t0.length() > 0 && t1.length() > 0) {
            return new String[]{t0, t0, t1, t2, t0, t0, t1, t2};
        }
        // An empty first word returns no arguments, matching the case where buildFuzzyString adds
        // no halves.
        return new String[0];
    }

    /**
     * Uses the same layout as buildFuzzyArgs, but as LIKE patterns. "word%" stands for instr() = 1
     * (or != 1 under "not like"), and "%word%" stands for instr() > 0. So "heart" gives ["heart%",
     * "heart%", "%heart%"].
     */
    private static String[] buildFuzzyArgsKitKat(String search) {
        String[] terms = buildFuzzyQuery(search);
        String t0 = terms[0].toLowerCase(), t1 = terms[1].toLowerCase(), t2 = terms[2].toLowerCase();
        if (t0.length() > 0 && t1.length() == 0 && t2.length() == 0) {
            return new String[]{t0 + "%", t0 + "%", "%" + t0 + "%"};
        } else if (t0.length() > 0 && t1.length() > 0 && t2.length() == 0) {
            return new String[]{t0 + "%", "%" + t1 + "%", t0 + "%", "%" + t0 + "%", "%" + t1 + "%"};
        } else if (t0.length() > 0 && t1.length() > 0) {
            return new String[]{t0 + "%", "%" + t0 + "%", "%" + t1 + "%", "%" + t2 + "%",
                    t0 + "%", "%" + t0 + "%", "%" + t1 + "%", "%" + t2 + "%"};
        }
        return new String[0];
    }

    /**
     * LIKE version of buildFuzzyString, with the same halves and the same placeholder counts that
     * buildFuzzyArgsKitKat fills. It takes no labOnly flag, so no link filter applies in this
     * query.
     */
    private static String buildFuzzyStringKitKat(String search) {
        String[] terms = buildFuzzyQuery(search);
        StringBuilder ret = new StringBuilder();
        if (terms[0].length() > 0 && terms[1].length() == 0 && terms[2].length() == 0) {
            ret.append("select * from (");
            ret.append(" select Title, Link, Type from PRODUCT_INDEX where Title_lower like ? group by Title, Link, Type");
            ret.append(" union all");
            ret.append(" select Title, Link, Type from PRODUCT_INDEX where Title_lower not like ? and Title_lower like ?");
            ret.append(" group by Title, Link, Type) as results limit 200;");
        } else if (terms[0].length() > 0 && terms[1].length() > 0 && terms[2].length() == 0) {
            ret.append("select * from (");
            ret.append(" select Title, Link, Type from PRODUCT_INDEX where Title_lower like ? and Title_lower like ? group by Title, Link, Type");
            ret.append(" union all");
            ret.append(" select Title, Link, Type from PRODUCT_INDEX where Title_lower not like ? and Title_lower like ? and Title_lower like ?");
            ret.append(" group by Title, Link, Type) as results limit 200;");
        } else if (terms[0].length() > 0 && terms[1].length() > 0) {
            ret.append("select * from (");
            ret.append(" select Title, Link, Type from PRODUCT_INDEX where Title_lower like ? and Title_lower like ? and Title_lower like ? and Title_lower like ? group by Title, Link, Type");
            ret.append(" union all");
            ret.append(" select Title, Link, Type from PRODUCT_INDEX where Title_lower not like ? and Title_lower like ? and Title_lower like ? and Title_lower like ?");
            ret.append(" group by Title, Link, Type) as results limit 200;");
        }
        return ret.toString();
    }

    /**
     * Returns null when the cleaned search is empty. If the fallback query also throws, the
     * exception reaches the caller.
     */
    public Cursor fuzzySearch(String search, boolean labOnly) {
        // Applies the same punctuation cleanup as searchQuery, so both searches treat hyphens and
        // quotes as word breaks.
        search = search
                .replace("(", "")
                .replace(")", "")
                .replace(";", "")
                .replace(":", "")
                .replace("[", "")
                .replace("]", "")
                .replace("{", "")
                .replace("}", "")
                .replace("-", " ")
                .replace("\"", " ")
                .trim();
        String queryString = buildFuzzyString(search, labOnly);
        Cursor cursor = null;
        if (search.length() > 0) {
            try {
                cursor = DatabaseContent.getDB().rawQuery(queryString, buildFuzzyArgs(search));
            } catch (Exception e1) {
                // fall back to LIKE matching where instr() is not available
                queryString = buildFuzzyStringKitKat(search);
                cursor = DatabaseContent.getDB().rawQuery(queryString, buildFuzzyArgsKitKat(search));
            }
        }
        return cursor;
    }

    @Override
    public ObmemexData getBlankRecord() {
        return new DataIndex();
    }

    @Override
    public String getImportInsertString() {
        return INSERT;
    }

    /**
     * Skips records whose position is zero or negative. It returns false for those and for any
     * bind or execute failure, and true only when one row was inserted. The record must be a
     * DataIndex, as getBlankRecord supplies, or the cast throws.
     */
    @Override
    public boolean importInsert(SQLiteStatement insert, ObmemexData record) {
        DataIndex iRecord = (DataIndex)record;
        if (iRecord.intPos > 0) {
            try {
                DatabaseUtils.bindObjectToProgram(insert, 1, iRecord.strProductCode);
                DatabaseUtils.bindObjectToProgram(insert, 2, iRecord.strTitle);
                DatabaseUtils.bindObjectToProgram(insert, 3, iRecord.strLink);
                DatabaseUtils.bindObjectToProgram(insert, 4, iRecord.strType);
                DatabaseUtils.bindObjectToProgram(insert, 5, iRecord.intPos);
                insert.execute();
                return true;
            } catch (Exception e2) {
            }
        }
        return false;
    }
}
