/*
 * Keeps a SQLite store of languages, words per language and directed translations between two
 * words, each with a score and timestamps in seconds, along with audit and add/remove tables that
 * are cleaned up together with them. Single-value reads go through the selectXWithOneResult
 * helpers, which demand exactly one row; most public readers catch every exception, log it and
 * return 0 or an empty string. Multi-step writes run inside one transaction, and the
 * _NoTransaction helpers rely on the caller's open transaction. Words are stored with doubled
 * quotes (see DbEscapedString), and read queries undo that with replace() or DbUnescapedString.
 */
package org.lantevio.b35a2730.newwords;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

class Db extends SQLiteOpenHelper
{
    /**
     * Needed after construction because onCreate and onUpgrade load their SQL scripts through it.
     */
    private Context mContext;

    public Db(Context context) {
        // Passing CurrentVersion here is what makes the helper call onUpgrade when an older
        // database is opened.
        super(context, "Translations", null, CurrentVersion);
        mContext = context;
    }

    /**
     * Builds a new database by running create_tables.sql and then fillup_tables.sql through
     * UtilsDb. An IOException is printed and not rethrown.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            UtilsDb.executeSqlScript(mContext, db, "create_tables.sql");
            UtilsDb.executeSqlScript(mContext, db, "fillup_tables.sql");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Enforcement is switched on only for writable connections, which are the only ones that
        // change rows for it to check.
        if (!db.isReadOnly()) {
            // will enable enforce for foreign keys.
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
    /**
     * Any older version reruns only create_tables.sql against the existing database.
     * fillup_tables.sql is not run again, so the existing rows are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < CurrentVersion) {
            try {
                UtilsDb.executeSqlScript(mContext, db, "create_tables.sql");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverses the quote doubling of the stored form. For example, stored "it''s" becomes "it's".
     * Every single-string reader returns this type.
     */
    static public class DbUnescapedString {
        public DbUnescapedString(String str) {
            this.str = str.replace("''", "'");
        }

        public final String str;
    }

    /**
     * Doubles each single quote, so "it's" becomes "it''s". This is the form in which words are
     * stored and compared, both when bound as a ? parameter and when spliced into SQL.
     */
    static public class DbEscapedString {
        public DbEscapedString(String str) {
            this.str = str.replace("'", "''");
        }

        public final String str;
    }

    /**
     * Passed as the selection args of queries that have no ? placeholders, so it must stay empty.
     * A non-empty array would make rawQuery fail with a bind error.
     */
    private static String[] mNoArgs = new String[0]; // do not pollute garbage

    /**
     * The caller owns the returned cursor and must close it.
     */
    Cursor rawQueryNoArgs(SQLiteDatabase db,
                         String query)
    {
        return db.rawQuery(query, mNoArgs);
    }

    /**
     * Raising this value triggers onUpgrade on existing installs.
     */
    private static final int CurrentVersion = 2;

    public long getLanguageFlags(long langId) {
        long flags = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();

            // The true flag means a language without a langData row yields 0. This matches the
            // IFNULL(ld.langFlags, 0) used by the cursor queries below.
            flags = selectLongWithOneResult(db, "SELECT langFlags FROM langData WHERE langId=" + langId, mNoArgs, true);
        } catch (Exception e) {
            Log.e("getLanguageFlags", e.toString());
        }

        return flags;
    }

    public DbUnescapedString getLanguageName(long langId) {
        return getLanguageName(getReadableDatabase(), langId);
    }
    /**
     * Looks up the name with the not-found flag set. A missing language yields an empty string
     * instead of an error log, while a failed query still returns the empty default.
     */
    public DbUnescapedString getLanguageName(SQLiteDatabase db, long langId) {
        DbUnescapedString res = new DbUnescapedString("");
        try {
            res = selectStringWithOneResult(db, "SELECT name FROM LANGUAGES WHERE langId=" + langId, mNoArgs, true);
        } catch (Exception e) {
            Log.e("getLanguageName", e.toString());
        }
        return res;
    }

    /**
     * Joins the translation to its source word (t.wordId). If the id matches no row, the
     * one-result check throws, the error is logged, and the result is an empty string.
     */
    public DbUnescapedString getWordFrom(long translationId) {
        SQLiteDatabase db = getReadableDatabase();
        DbUnescapedString word = new DbUnescapedString("");
        try {
            word = selectStringWithOneResult(
                    db, "select w.word from translations t join words w on t.wordId=w.wordid where t.translationid=?", new String[]{Long.toString(translationId)});
        } catch (Exception e) {
            Log.e("getWordFrom", e.toString());
        }
        return word;
    }

    /**
     * Resolves the language of the target side, joining on wordToId. getLangFrom does the same for
     * the source side. Returns 0 when the translation is missing.
     */
    public long getLangTo(long translationId) {
        SQLiteDatabase db = getReadableDatabase();
        long langId = 0;

        try {
            langId = selectLongWithOneResult(
                    db,
                  " select w.langId " +
                    " from translations t " + 
                    " join words w on t.wordToId=w.wordid " + 
                    " where t.translationid=" + translationId,
                        mNoArgs);
        } catch (Exception e) {
            Log.e("getLangTo", e.toString());
        }

        return langId;
    }
    /**
     * Returns 0 when the word does not exist, because the exception from the empty result is
     * caught.
     */
    public long getLangIdByWordId(long wordId) {
        SQLiteDatabase db = getReadableDatabase();
        long langId = 0;
        try {
            langId = selectLongWithOneResult(db, "select langId from words where wordId=" + wordId, new String[] {});
        } catch (Exception e) {
            Log.e("getLangIdByWordId", e.toString());
        }

        return langId;
    }
    public long getLangFrom(long translationId) {
        SQLiteDatabase db = getReadableDatabase();
        long langId = 0;

        try {
            langId = selectLongWithOneResult(
                    db, "select w.langId from translations t join words w on t.wordId=w.wordid where t.translationid=?", new String[]{Long.toString(translationId)});
        } catch (Exception e) {
            Log.e("getLangFrom", e.toString());
        }

        return langId;
    }

    /**
     * Convenience form that opens the readable database. The db overload lets callers inside a
     * write sequence reuse their own connection.
     */
    public long getWordFromId(long trln) {
        return getWordFromId(getReadableDatabase(), trln);
    }
    public long getWordFromId(SQLiteDatabase db, long trln) {
        long wordId = 0;
        try {
            wordId = selectLongWithOneResult(
                    db, "select wordId from translations where translationid=" + trln, mNoArgs);
        } catch (Exception e) {
            Log.e("getWordFromId", e.toString());
        }
        return wordId;
    }

    public long getWordToId(long trln) {
        return getWordToId(getReadableDatabase(), trln);
    }
    public long getWordToId(SQLiteDatabase db, long trln) {
        long wordId = 0;
        try {
            wordId = selectLongWithOneResult(
                    db, "select wordToId from translations where translationid=" + trln, mNoArgs);
        } catch (Exception e) {
            Log.e("getWordToId", e.toString());
        }
        return wordId;
    }

    /**
     * Returns 0 both for a stored score of 0 and for a missing translation, so callers cannot tell
     * these apart from the value alone.
     */
    public int getScore(long id) {
        int score = 0;
        try {
            score = selectIntWithOneResult(getReadableDatabase(), "SELECT score FROM translations WHERE translationId=" + id, mNoArgs);
        } catch (Exception e) {
            Log.e("getScore", e.toString());
        }
        return score;
    }

    /**
     * Returns a boxed Long so that "no row" and "never changed" (NULL whenChanged) both come back
     * as null instead of 0. Unlike most readers here, it does not catch exceptions, so they reach
     * the caller.
     */
    public Long getLastChangeTime(long trln) {
        Long lastUpdated = null;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select whenChanged from translations where translationid=" + trln, new String[]{});
        // isNull is checked before getLong, so a NULL column never turns into a number.
        if (cursor.moveToFirst() && cursor.isNull(0) == false) {
            lastUpdated = cursor.getLong(0);
        }
        cursor.close();
        return lastUpdated;
    }

    /**
     * Finds the reverse row of a translation: the one going from its wordToId back to its wordId.
     * If several exist, the highest translationId is taken. For example, translation 12 (5→9)
     * looks up rows with wordId 9 and wordToId 5.
     */
    public long getOppositeTranslationId(long translationId) {
        SQLiteDatabase db = getReadableDatabase();
        long maxTrlnId = 0;
        try {
            final Cursor c = db.rawQuery(
                    "SELECT wordId, wordToId FROM translations where translationId=?", new String[]{Long.toString(translationId)});
            // Anything other than one row, such as an unknown id, is turned into an exception,
            // which ends in the log and a 0 result.
            if (c.getCount() != 1) {
                c.close();
                throw new Exception(String.format("getOppositeTranslationId: expected 1 result for translation %d", translationId));
            }
            c.moveToFirst();
            final long wordFromId = c.getLong(0), wordToId = c.getLong(1);
            c.close();

            // Note the swapped bind order (wordToId first). This is what selects the opposite
            // direction. Because max() is an aggregate, this query returns a single row even when
            // no reverse translation exists.
            maxTrlnId = selectLongWithOneResult(
                    db, "SELECT max(translationId) FROM translations where wordId=? and wordToId=?",
                    new String[]{Long.toString(wordToId), Long.toString(wordFromId)});
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return maxTrlnId;
    }

    /**
     * Same lookup as getOppositeTranslationId, but reads the score of the reverse row.
     */
    public int getOppositeTranslationScore(long translationId) {
        int score = 0;
        SQLiteDatabase db = getReadableDatabase();
        try {
            final Cursor c = db.rawQuery(
                    "SELECT wordId, wordToId FROM translations where translationId=?", new String[]{Long.toString(translationId)});
            if (c.getCount() != 1) {
                c.close();
                throw new Exception(String.format("getOppositeTranslationScore: expected 1 result for translation %d", translationId));
            }
            c.moveToFirst();
            final long wordFromId = c.getLong(0), wordToId = c.getLong(1);
            c.close();

            // This uses the strict helper without a not-found flag and without an aggregate. If no
            // reverse row exists, or more than one does, it throws, and the method returns 0 after
            // logging.
            score = selectIntWithOneResult(
                    db, "SELECT score FROM translations where wordId=? and wordToId=?",
                    new String[]{Long.toString(wordToId), Long.toString(wordFromId)});
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return score;
    }

    /**
     * Expects the escaped form because stored words are escaped. Zero matches yield 0 through the
     * not-found flag, while duplicates of the same word in one language throw and also end as 0.
     */
    public long findWordIdIfExisting(long langId, DbEscapedString word) {
        long wordId = 0;
        try {
            wordId = selectLongWithOneResult(getReadableDatabase(), "select wordId from words where word=? and langId=" + langId, new String[]{word.str}, true);
        } catch (Exception e) {
            Log.e("findWordIdIfExisting", e.toString());
        }

        return wordId;
    }

    /**
     * Reads a word by id and returns it unescaped. An unknown id is logged and gives an empty
     * string.
     */
    public DbUnescapedString getWord(long wordId) {
        DbUnescapedString word = new DbUnescapedString("");
        try {
            word = selectStringWithOneResult(
                    getReadableDatabase(), "SELECT word FROM words WHERE wordId=" + wordId, mNoArgs);
        } catch (Exception e) {
            Log.e("getWord", e.toString());
        }
        return word;
    }
    public long getWordLang(long wordId) {
        SQLiteDatabase db = getReadableDatabase();
        return getWordLang(db, wordId);
    }
    /**
     * The db overload lets createWordIfNeededMoveTranslationToIt read the language on its already
     * open writable connection.
     */
    public long getWordLang(SQLiteDatabase db, long wordId) {
        long langId = 0;
        try {
            langId = selectLongWithOneResult(db, "SELECT langId FROM words WHERE wordId=" + wordId, new String[0]);
        } catch (Exception e) {
            Log.e("getWordLang", e.toString());
        }
        return  langId;
    }
    /**
     * Counts translation rows in either direction that touch the word. A pair A→B plus B→A counts
     * as 2.
     */
    public int getTranslationsNumberForWord(SQLiteDatabase db, long wordId) {
        int tnum = 0;
        try {
            tnum = selectIntWithOneResult(db, "SELECT count(*) FROM translations WHERE (wordId=" + wordId + " or wordToId=" + wordId + ")", mNoArgs);
        } catch (Exception e) {
            Log.e("getTNForWord", e.toString());
        }
        return tnum;
    }
    /**
     * Unlike findWordIdIfExisting, this tolerates duplicates: min() picks the lowest matching id.
     * Callers treat 0 as "not found" and then insert the word.
     */
    public long getWordIdIfExists(SQLiteDatabase db, long langId, DbEscapedString word) {
        long wordId = 0;
        final Cursor c = db.rawQuery(
                "SELECT min(wordId) FROM words WHERE word=? and langId=?", new String[]{word.str, Long.toString(langId)});
        // The min() aggregate yields one row even when nothing matches, so the branch is taken
        // whenever the query runs.
        if (c.getCount() != 0) {
            c.moveToFirst();
            wordId = c.getLong(0);
        }
        c.close();
        return wordId;
    }
    /**
     * Counts translations from langFromId to langToId, or in both directions when bothWays is set,
     * whose score is within scoreFrom..scoreTo inclusive (SQL BETWEEN) and whose source or target
     * word matches the optional filter. An empty filter adds no condition.
     */
    public int getNumOfTranslations(
            long langFromId, long langToId, int scoreFrom, int scoreTo, DbEscapedString filter, boolean bothWays) {
        int count = 0;
        try {
            count = selectIntWithOneResult(
                    getReadableDatabase(),
                    "select count(t.translationId)" +
                            " from translations t" +
                            " join words w on t.wordId = w.wordId" +
                            " inner join words wTo on t.wordToId=wTo.wordId" +
                            " where" +
                            (bothWays ? 
                              " ((w.langId=" + langFromId + " and wTo.langId=" + langToId + ") or " +
                              "  (w.langId=" + langToId + " and wTo.langId=" + langFromId + ")) " +
                              getFilterSqlPart(filter)
                            : 
                              " w.langId=" + langFromId + " and wTo.langId=" + langToId + " " + getFilterSqlPart(filter)) +
                            " and (t.score between " + scoreFrom + " and " + scoreTo + ")",
                    new String[]{});
        } catch (Exception e) {
            Log.e("gnotw", e.toString());
        }

        return count;
    }

    /**
     * Takes the source word W of translation trlnId and counts the distinct unordered word pairs
     * that W appears in. For example, rows W→X, X→W and W→Y give 2, because both directions of W/X
     * share one hash.
     */
    public int getNumberOfTranslationsWordFrom(SQLiteDatabase db, long trlnId) {
        int wordsNumber = 0;
        try {
            long wordFrom = selectLongWithOneResult(db, "select wordId from translations where translationid=" + trlnId, mNoArgs);
            wordsNumber = selectIntWithOneResult(
                    db, "select count(distinct " + getBidirectHash("wordId", "wordToId") + ") from translations where wordId=" + wordFrom + " or wordToId=" + wordFrom, mNoArgs);
        } catch (Exception e) {
            Log.e("getNOfTWordFrom", e.toString());
        }
        return wordsNumber;
    }

    /**
     * Mirror of getNumberOfTranslationsWordFrom for the target word of the translation.
     */
    public int getNumberOfTranslationsWordTo(SQLiteDatabase db, long trlnId) {
        int wordsNumber = 0;
        try {
            long wordTo = selectLongWithOneResult(db, "select wordToId from translations where translationid=" + trlnId, mNoArgs);
            wordsNumber = selectIntWithOneResult(
                    db, "select count(distinct " + getBidirectHash("wordId", "wordToId") + ") from translations where wordId=" + wordTo + " or wordToId=" + wordTo, mNoArgs);
        } catch (Exception e) {
            Log.e("getNOfTWordTo", e.toString());
        }
        return wordsNumber;
    }

    /**
     * Counts joined rows, not distinct pairs. Each translation is counted once per word of this
     * language that it touches, so a row whose two words are both in the language counts twice.
     * Rows whose hash is NULL are skipped by count().
     */
    public int getNumberOfTranslationsByLangId(long langId) {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        try {
            count = selectIntWithOneResult(
                    db,
                    "select count(" + getBidirectHash("t.wordId", "t.wordToId") + ")" +
                            " from languages l" +
                            " join words w on l.langId=w.langId" +
                            " join translations t on (w.wordId = t.wordId or w.wordId=t.wordToId)" +
                            " where l.langid=" + langId,
                    mNoArgs);
        } catch (Exception e) {
            Log.e("getNOfLangData", e.toString());
        }
        return count;
    }

    /**
     * Used as an existence test by setLanguageFlags to choose between INSERT and UPDATE.
     */
    public int getNumberOfLangDataByLangId(SQLiteDatabase db, long langId) {
        int count = 0;
        try {
            count = selectIntWithOneResult(db, "select count(*) from langData where langId=" + langId, mNoArgs);
        } catch (Exception e) {
            Log.e("getNOfLangData", e.toString());
        }
        return count;
    }
    /**
     * The name is spliced inside a quoted SQL literal, the same way addLanguageIfNotExisting and
     * editLanguageName write it. This lets the duplicate check compare names in the same form they
     * are stored.
     */
    public int getNumberOfLanguagesByName(SQLiteDatabase db, DbEscapedString name) {
        int count = 0;
        try {
            count = selectIntWithOneResult(db, "select count(*) from LANGUAGES where name='" + name.str + "'", mNoArgs);
        } catch (Exception e) {
            Log.e("getNOfLangData", e.toString());
        }
        return count;
    }

    /**
     * In the SQL literals, '''''' is a doubled quote and '''' a single one, so the names come back
     * unescaped. The LEFT JOIN keeps languages without a langData row, treating their flags as 0.
     * Any language with flag bit 1 set is left out. The caller owns and must close the cursor.
     */
    public Cursor getAllVisibleLanguages()
    {
        SQLiteDatabase db = getReadableDatabase();

        return db.rawQuery("SELECT l.langId as _id, replace(l.name,'''''', '''')as name" +
                    " FROM languages l LEFT JOIN langData ld on l.langId = ld.langId " +
                    " WHERE ((IFNULL(ld.langFlags, 0) & 1) != 1)" +
                    " order by name", new String[0]);
    }
    /**
     * Returns every language, including those with flag bit 1, with flags defaulted to 0 when
     * there is no langData row. Rows are ordered by the unescaped name.
     */
    public Cursor getAllLanguagesWithData(SQLiteDatabase db)
    {
        return db.rawQuery("SELECT l.langId as _id, replace(l.name,'''''', '''')as name, IFNULL(ld.langFlags, 0) as langFlags" +
                " FROM languages l LEFT JOIN langData ld on l.langId = ld.langId order by name",
                mNoArgs);
    }
    /**
     * Single-language form of getAllLanguagesWithData. It yields no rows for an unknown id.
     */
    public Cursor getOneLanguageWithData(SQLiteDatabase db, long langId)
    {
        return db.rawQuery("SELECT l.langId as _id, replace(l.name,'''''', '''')as name, IFNULL(ld.langFlags, 0) as langFlags" +
                " FROM languages l LEFT JOIN langData ld on l.langId = ld.langId WHERE l.langId=" + langId,
                mNoArgs);
    }

    /**
     * Column order: translationId, source word id, unescaped source text, source langId, target
     * word id, unescaped target text, target langId, score, whenChanged. When directedTranslations
     * is true, the ")" only closes the outer parenthesis. Otherwise the reverse language pair is
     * added and closed with "))". Two columns share the name wordId, so readers must use column
     * indexes.
     */
    public Cursor getTranslationsWithNamesFromLangToLang(long langId1, long langId2, boolean directedTranslations)
    {
        return getReadableDatabase().rawQuery("select t.translationId, w.wordId, replace(w.word,'''''', '''') as wordFrom," +
                        "                     w.langId, wTo.wordId, replace(wTo.word,'''''', '''') as wordTo, wTo.langId, t.score, t.whenChanged" +
                        "      from translations t inner join words w on t.wordId=w.wordId inner join words wTo on t.wordToId=wTo.wordId" +
                        "      where ((w.langId=" + langId1 + " and wTo.langId=" + langId2 + ")" +
                        (directedTranslations ?
                                ")" :
                                " or (w.langId=" + langId2 + " and wTo.langId=" + langId1 + "))") +
                        " order by wordFrom;",
                new String[0]);
    }

    /**
     * Always matches both directions of the language pair. Words are not joined for their text,
     * only for their langId.
     */
    public Cursor getJustTranslationsFromLangToLang(long langId1, long langId2) {
        return getReadableDatabase().rawQuery(
                "select t.translationId, t.wordId, t.wordToId, t.score, t.whenChanged, w.langId, wTo.langId " +
                        " from translations t inner join words w on t.wordId=w.wordId inner join words wTo on t.wordToId=wTo.wordId " +
                        " where ((w.langId=" + langId1 + " and wTo.langId=" + langId2 +") or " +
                        " (w.langId=" + langId2 + " and wTo.langId=" + langId1 + "));",
                new String[0]);
    }

    /**
     * Returns at most numTries translations of either direction with a score in
     * minScore..maxScore. Rows below C.ScoreMaximum sort first (key 1 before 2). Within each
     * group, the oldest touch time comes first, using whenAdded for rows never changed.
     */
    public Cursor getNTranslationsOrderByIsMaxScoreAndChanged(long langId1, long langId2, int numTries, int minScore, int maxScore) {
        return getReadableDatabase().rawQuery(
                        "select t.translationId, t.wordId, t.wordToId, t.score, t.whenChanged, w.langId, wTo.langId " +
                        " from translations t " +
                        " inner join words w on t.wordId=w.wordId " +
                        " inner join words wTo on t.wordToId=wTo.wordId " +
                        " where ((w.langId=" + langId1 + " and wTo.langId=" + langId2 + ") or (w.langId=" + langId2 + " and wTo.langId=" + langId1 + ")) " +
                        " and (t.score between " + minScore + " and " + maxScore + ") " +
                        " order by case when t.score=" + C.ScoreMaximum + " then 2 else 1 end, " +
                        " case when t.whenChanged is null then t.whenAdded else t.whenChanged end " +
                        " limit " + numTries + "; ", new String[0]);
    }

    /**
     * Lists all translations that share trln's source word, restricted to targets in langTo, so
     * trln itself is included when its target is in langTo. The third column is the unescaped
     * target text and has no alias.
     */
    public Cursor getAllTranslationsForWordFrom(long trln, long langTo)
    {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select t.translationid, t.wordToId, replace(wTo.word,'''''', ''''), wTo.langId, t.score" +
                        " from translations t" +
                        " join words wTo on t.wordToId=wTo.wordid" +
                        " where t.wordid = (select wordId from translations where translationid=" + trln + ") and wTo.langId=" + langTo, mNoArgs);
    }

    // Words are stored escaped and an SQL literal drops one escaping, so the filter is escaped again.
    private String getFilterSqlPart(DbEscapedString filterStr) {
        // For example, the filter "it's" arrives as "it''s" and is written as the literal
        // 'it''''s', which SQL reads back as "it''s", the stored form. The text is used as a LIKE
        // pattern, so any % or _ in it act as wildcards, and lower() makes the match
        // case-insensitive.
        final String literal = filterStr.str.replace("'", "''");
        return filterStr.str.length() == 0 ? "" : " and (lower(w.word) like lower('" + literal + "') or lower(wTo.word) like lower('" + literal + "')) ";
    }
    /**
     * Only the langFromId→langToId direction is returned. orderBy and descOrAsc are pasted into
     * the SQL, so they must be valid expressions such as wordFrom, score or whenAdded. The
     * trailing _id gives a stable order among equal sort keys.
     */
    public Cursor getAllTranslationsWithWordsSortFilter(SQLiteDatabase db, long langFromId, long langToId,
                                                        String orderBy, String descOrAsc,
                                                        int scoreFrom, int scoreTo, DbEscapedString filter)
    {
        return db.rawQuery("select t.translationId as _id, replace(w.word,'''''', '''') as wordFrom, replace(wTo.word,'''''', '''') as wordTo, " +
                        " t.score as score, t.whenAdded as whenAdded " +
                        " from translations t " +
                        " inner join words w on t.wordId=w.wordId " +
                        " inner join words wTo on t.wordToId=wTo.wordId " +
                        " where (w.langId=" + langFromId + " and wTo.langId=" + langToId + ") " +
                        " and (t.score between " + scoreFrom + " and " + scoreTo + ") " +
                        getFilterSqlPart(filter) +
                        " order by " + orderBy + " " + descOrAsc + ", _id;", new String[0]);
    }

    public Cursor getAllWordsByLangId(long langId) {
        SQLiteDatabase db = getReadableDatabase();

        // Returns the unescaped text of every word in the language, in no defined order.
        return db.rawQuery("select replace(word,'''''', '''') as word from words where langId=" + langId, new String[0]);
    }

    private int selectIntWithOneResult(SQLiteDatabase db, final String query, final String[] params) throws Exception {
        return selectIntWithOneResult(db, query, params, false);
    }
    /**
     * Closes the cursor on every path before returning or throwing. The not-found flag only covers
     * zero rows; two or more rows still throw.
     */
    private int selectIntWithOneResult(SQLiteDatabase db, final String query, final String[] params, boolean return0IfNotFound) throws Exception {
        final Cursor c = db.rawQuery(query, params);
        if (return0IfNotFound && c.getCount() == 0)
        {
            c.close();
            return 0;
        }

        if (c.getCount() != 1) {
            c.close();
            throw new Exception(
                    String.format("selectWithOneResult: expected 1 result. Query: %s\nParams: %s", query, params.toString()));
        }
        else
        {
            c.moveToFirst();
            final int value = c.getInt(0);
            c.close();
            return value;
        }
    }
    /**
     * Long variant of the one-row helper, following the same rules as selectIntWithOneResult.
     */
    private long selectLongWithOneResult(SQLiteDatabase db, final String query, final String[] params) throws Exception {
        return selectLongWithOneResult(db, query, params, false);
    }
    private long selectLongWithOneResult(SQLiteDatabase db, final String query, final String[] params, boolean return0IfNotFound) throws Exception {
        final Cursor c = db.rawQuery(query, params);
        if (return0IfNotFound && c.getCount() == 0)
        {
            c.close();
            return 0;
        }

        if (c.getCount() != 1) {
            c.close();
            throw new Exception(
                    String.format("selectWithOneResult: expected 1 or 0 results. Query: %s\nParams: %s", query, params.toString()));
        }
        else
        {
            c.moveToFirst();
            final long value = c.getLong(0);
            c.close();
            return value;
        }
    }
    private DbUnescapedString selectStringWithOneResult(
            SQLiteDatabase db, final String query, final String[] params) throws Exception {
        return selectStringWithOneResult(db, query, params, false);
    }
    /**
     * Builds a DbUnescapedString from column 0, so a stored "it''s" is returned as "it's".
     */
    private DbUnescapedString selectStringWithOneResult(
            SQLiteDatabase db, final String query, final String[] params, boolean returnEmptyIfNotFound) throws Exception {
        final Cursor c = db.rawQuery(query, params);
        if(returnEmptyIfNotFound && c.getCount() == 0) {
            c.close();
            return new DbUnescapedString("");
        } else if (c.getCount() != 1) {
            c.close();
            throw new Exception(
                    String.format("selectWithOneResult: expected 1 result. Query: %s\nParams: %s", query, params.toString()));
        }
        else
        {
            c.moveToFirst();
            final DbUnescapedString value = new DbUnescapedString(c.getString(0));
            c.close();
            return value;
        }
    }
    /**
     * Merges one word into another: every translation of wordInitialId moves to wordFinalId. The
     * orphan sweep then deletes the initial word, which has no translations left once it differs
     * from the final word. All steps commit together, or none do if any step throws.
     */
    public void moveWordDataToAnotherWord(long wordInitialId, long wordFinalId) {
        SQLiteDatabase db = getWritableDatabase();

        // Unix time in seconds, the unit used for every whenAdded and whenChanged written in this
        // class.
        final long now = System.currentTimeMillis() / 1000;
        try {
            db.beginTransaction();
            moveWordDataToAnotherWord_NoTransaction(db, now, wordInitialId, wordFinalId, 0, 0);

            removeWordsWithoutTrlns_NoTransaction(db);

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("moveWordData2AWord", ex.toString());
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Must run inside the caller's transaction. It first deletes the final word's translations
     * that would duplicate a moved one, then re-points the rows. For example, with initial 7 and
     * final 9, rows 7→3 and 9→3 become a single 9→3: the old 9→3 row and its audit rows are
     * dropped, and the 7→3 row keeps its score.
     */
    private void moveWordDataToAnotherWord_NoTransaction(
            SQLiteDatabase db, long now, long wordInitialId, long wordFinalId,
            long onlyOneTranslationIdPair1, long onlyOneTranslationIdPair2) throws Exception
    {
        // When both pair ids are nonzero, the move is restricted to those two translation rows. If
        // either is 0, every translation of the initial word is moved.
        final String extraWhereClauseSingleTrln = (onlyOneTranslationIdPair1 == 0 || onlyOneTranslationIdPair2 == 0) ? "" : " AND translationId IN(" + onlyOneTranslationIdPair1 + "," + onlyOneTranslationIdPair2 + ") ";

        // The conflicting ids are captured in a temp table first, so the same set drives the
        // audit, add/remove and translation deletes even as rows disappear. The temp table is
        // dropped before the next one is created.
        db.execSQL("CREATE TEMPORARY TABLE _CONFL_TRLNS1 AS " +
                " SELECT translationId FROM translations WHERE wordId=" +
                        wordFinalId + " and wordToId IN (select wordToId from translations where wordId=" + wordInitialId + extraWhereClauseSingleTrln + ")");
        db.execSQL("DELETE FROM translationsAudit     WHERE translationId IN _CONFL_TRLNS1", mNoArgs);
        db.execSQL("DELETE FROM translationsAddRemove WHERE translationId IN _CONFL_TRLNS1", mNoArgs);
        db.execSQL("DELETE FROM translations          WHERE translationId IN _CONFL_TRLNS1", mNoArgs);
        db.execSQL("DROP TABLE _CONFL_TRLNS1");

        // Same conflict removal for the reverse direction, where the word being moved is the
        // target (wordToId).
        db.execSQL("CREATE TEMPORARY TABLE _CONFL_TRLNS2 AS " +
                " SELECT translationId FROM translations WHERE wordToId=" +
                        wordFinalId + " and wordId IN (select wordId from translations where wordToId=" + wordInitialId + extraWhereClauseSingleTrln + ")");
        db.execSQL("DELETE FROM translationsAudit     WHERE translationId IN _CONFL_TRLNS2", mNoArgs);
        db.execSQL("DELETE FROM translationsAddRemove WHERE translationId IN _CONFL_TRLNS2", mNoArgs);
        db.execSQL("DELETE FROM translations          WHERE translationId IN _CONFL_TRLNS2", mNoArgs);
        db.execSQL("DROP TABLE _CONFL_TRLNS2");

        // Re-pointing happens only after the conflicts are gone, so no word pair ends up stored
        // twice in the same direction. Both updates stamp whenChanged with now.
        db.execSQL(
                "UPDATE translations SET wordId=" + wordFinalId + ", whenChanged=" + now +
                        " WHERE wordId=" + wordInitialId + extraWhereClauseSingleTrln, mNoArgs);
        db.execSQL(
                "UPDATE translations SET wordToId=" + wordFinalId + ", whenChanged=" + now +
                        " WHERE wordToId=" + wordInitialId + extraWhereClauseSingleTrln, mNoArgs);
    }
    
    /**
     * The name check and the insert share one transaction. Returns true only when a new row was
     * inserted, and false for an existing name or an error.
     */
    public boolean addLanguageIfNotExisting(DbEscapedString name) {
        SQLiteDatabase db = getWritableDatabase();
        boolean res = false;
        try {
            db.beginTransaction();

            if (getNumberOfLanguagesByName(db, name) == 0) {

                long nowInSeconds = System.currentTimeMillis() / 1000;

                db.execSQL(
                        "INSERT INTO LANGUAGES (name, whenAdded) VALUES ('" + name.str + "'," + nowInSeconds + ");",
                        mNoArgs);
                res = true;
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("addLanguage", ex.toString());
        } finally {
            db.endTransaction();
        }

        return res;
    }


    /**
     * Refuses the rename when any language already has the new name, including this same language.
     * Renaming to the current name therefore returns false.
     */
    public boolean editLanguageName(long langId, DbEscapedString newLangName) {
        SQLiteDatabase db = getWritableDatabase();
        boolean res = false;
        try {
            db.beginTransaction();

            if (getNumberOfLanguagesByName(db, newLangName) == 0) {

                long nowInSeconds = System.currentTimeMillis() / 1000;

                db.execSQL(
                        "update languages set name = '" + newLangName.str + "', whenChanged =" + nowInSeconds +
                                " where langid=" + langId,
                        mNoArgs);
                res = true;
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("editLangName", ex.toString());
        } finally {
            db.endTransaction();
        }

        return res;
    }
    /**
     * langData rows are optional per language, so the method inserts the first time and updates
     * afterwards.
     */
    public void setLanguageFlags(long langId, long newFlags) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();

            if (getNumberOfLangDataByLangId(db, langId) == 0) {
                db.execSQL("INSERT INTO langData (langId, langFlags) VALUES (" + langId + "," + newFlags + ")", mNoArgs);
            } else {
                db.execSQL("UPDATE langData SET langFlags=" + newFlags + " WHERE langId=" + langId, mNoArgs);
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("setLanguageFlags", ex.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds delta to the score, clamped to 0..C.ScoreMaximum. For example, score 2 with delta -5
     * becomes 0, and a delta of 0 takes the upper-clamp branch and leaves the score as it is. It
     * also records the reason and the change time. The statement runs outside any transaction, and
     * an unknown id updates nothing.
     */
    public void updateTranslationScore(long translationId, int delta, int reason) {
        SQLiteDatabase db = getWritableDatabase();

        String deltaStr = Integer.toString(delta);
        String translationIdStr = Long.toString(translationId);
        String reasonStr = Integer.toString(reason);
        long nowInSeconds = System.currentTimeMillis() / 1000;
        String nowStr = Long.toString(nowInSeconds);

        // Delta is bound twice because the CASE expression uses it in both the test and the
        // result.
        if (delta < 0) {
            db.execSQL("UPDATE translations SET " +
                            "score = CASE WHEN (score + ?) < 0 THEN 0 ELSE (score + ?) END, " +
                            "lastUpdateScoreReason=?, " +
                            "whenChanged=" + nowStr +
                            " WHERE translationId=?",
                    new String[]{deltaStr, deltaStr, reasonStr, translationIdStr});
        } else {
            String maxScoreStr = Integer.toString(C.ScoreMaximum);
            db.execSQL("UPDATE translations SET " +
                            "score = CASE WHEN (score + ?) > " + maxScoreStr + " THEN " + maxScoreStr + " ELSE (score + ?) END, " +
                            "lastUpdateScoreReason=?, " +
                            "whenChanged=" + nowStr +
                            " WHERE translationId=?",
                    new String[]{deltaStr, deltaStr, reasonStr, translationIdStr});
        }
    }

    /**
     * Binds the escaped text, keeping the stored quote-doubled form. Only whenChanged is stamped.
     */
    public void updateWord(long wordId, DbEscapedString newWord) {
        long nowInSeconds = System.currentTimeMillis() / 1000;
        getWritableDatabase().execSQL("UPDATE words SET word=?, whenChanged=" + nowInSeconds + " WHERE wordId=?",
                new String[]{newWord.str, Long.toString(wordId)});
    }

    /**
     * Deletes a language with everything attached to it. First go the translations touching any of
     * its words, along with their audit and add/remove rows. Then come the words' own side rows,
     * the words, and the language rows. Finally, words in other languages left without
     * translations are removed. All of it happens in one transaction.
     */
    public void removeLanguage(long langId) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            // Translation ids are snapshotted before any delete, because deleting from
            // translations would empty the selection the other deletes depend on.
            db.execSQL("CREATE TEMPORARY TABLE _TRLNS_TO_DEL AS SELECT translationId from translations t JOIN words w on (t.wordId=w.wordId OR t.wordToId=w.wordId) AND w.langId=" + langId);
            db.execSQL("DELETE FROM translationsAudit     WHERE translationId IN _TRLNS_TO_DEL", mNoArgs);
            db.execSQL("DELETE FROM translationsAddRemove WHERE translationId IN _TRLNS_TO_DEL", mNoArgs);
            db.execSQL("DELETE FROM translations          WHERE translationId IN _TRLNS_TO_DEL", mNoArgs);
            db.execSQL("DROP TABLE _TRLNS_TO_DEL", mNoArgs);

            // Word ids are captured so their wordsAddRemove and wordsAudit rows can be removed
            // before the word rows themselves.
            db.execSQL("CREATE TEMPORARY TABLE _WORDS_TO_DEL AS SELECT wordId FROM words WHERE langId=" + langId);
            db.execSQL("DELETE FROM wordsAddRemove WHERE wordId IN _WORDS_TO_DEL", mNoArgs);
            db.execSQL("DELETE FROM wordsAudit     WHERE wordId IN _WORDS_TO_DEL", mNoArgs);
            db.execSQL("DROP TABLE _WORDS_TO_DEL", mNoArgs);

            db.execSQL("DELETE FROM words              WHERE langId=" + langId, mNoArgs);
            db.execSQL("DELETE FROM languagesAddRemove WHERE langId=" + langId, mNoArgs);
            db.execSQL("DELETE FROM languagesAudit     WHERE langId=" + langId, mNoArgs);
            db.execSQL("DELETE FROM langData           WHERE langId=" + langId, mNoArgs);
            db.execSQL("DELETE FROM languages          WHERE langId=" + langId, mNoArgs);

            // Partner words in other languages lost their only translations above, and this sweep
            // removes them.
            removeWordsWithoutTrlns_NoTransaction(db);

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs on the caller's connection inside its own transaction. It deletes both directions of
     * the translation's word pair, including any duplicate rows of that pair.
     */
    public void removeTrln(SQLiteDatabase db, long trlnId) {
        try {
            db.beginTransaction();

            // get word from and word to
            final Cursor c = rawQueryNoArgs(
                    db, "SELECT wordId, wordToId FROM translations where translationId=" + trlnId);
            if (c.getCount() != 1) {
                c.close();
                throw new Exception(String.format("removeTrln: expected 1 result for trln %d", trlnId));
            }
            c.moveToFirst();
            final long wordFromId = c.getLong(0), wordToId = c.getLong(1);
            c.close();

            // Both orientations (from→to and to→from) go into one temp table, so a single set of
            // deletes removes the whole pair.
            db.execSQL("CREATE TEMPORARY TABLE _TRLNS_TO_DEL AS " +
                    " SELECT translationId FROM translations WHERE (wordId=" + wordFromId + " and wordToId=" + wordToId + ") or (wordId=" + wordToId + " and wordToId=" + wordFromId + ")");

            // The orphan-word sweep runs only when something was actually deleted.
            final int sizeTrlnsToDel = selectIntWithOneResult(db, "SELECT COUNT(*) FROM _TRLNS_TO_DEL", mNoArgs);
            if (sizeTrlnsToDel > 0)
            {
                db.execSQL("DELETE FROM translationsAudit     WHERE translationId IN _TRLNS_TO_DEL");
                db.execSQL("DELETE FROM translationsAddRemove WHERE translationId IN _TRLNS_TO_DEL");
                db.execSQL("DELETE FROM translations          WHERE translationId IN _TRLNS_TO_DEL");

                removeWordsWithoutTrlns_NoTransaction(db);
            }
            db.execSQL("DROP TABLE _TRLNS_TO_DEL");

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reuses existing word rows when the text and language match, inserts the rest, and then makes
     * sure both directions of the translation exist with the same initial score. An existing
     * direction keeps its score and is not touched.
     */
    public void addWordWithTranslationsUseAnyExistingWords(
            SQLiteDatabase db, long langFromId, long langToId,
            DbEscapedString word, DbEscapedString wordTo, int initialScore) {

        long nowInSeconds = System.currentTimeMillis() / 1000;
        try {
            db.beginTransaction();
            // Word lookups and inserts run on the same transaction, so the second lookup sees a
            // word inserted by the first when both languages are the same.
            long wordFromId = getWordIdIfExists(db, langFromId, word);
            if (wordFromId == 0)
                wordFromId = insertWord_NoTransaction(db, word, langFromId, nowInSeconds);

            long wordToId = getWordIdIfExists(db, langToId, wordTo);
            if (wordToId == 0)
                wordToId = insertWord_NoTransaction(db, wordTo, langToId, nowInSeconds);

            addWordToWordTranslationIfNotExists_NoTransaction(db, wordFromId, wordToId, initialScore, nowInSeconds);
            addWordToWordTranslationIfNotExists_NoTransaction(db, wordToId, wordFromId, initialScore, nowInSeconds);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Re-points one translation and its reverse from word A to a word with text wordBStr in A's
     * language, creating that word if needed. For example, with translation 12 (5→9), reverse 13,
     * and A=5, rows 12 and 13 move to word B. If word 5 is then left without translations, it is
     * deleted.
     */
    public void createWordIfNeededMoveTranslationToIt(long translationId, long wordAId, DbEscapedString wordBStr) {
        SQLiteDatabase db = getWritableDatabase();

        final long now = System.currentTimeMillis() / 1000;

        final long wordFromId = getWordFromId(db, translationId);
        final long wordToId = getWordToId(db, translationId);
        // The reverse id is looked up before any change, because moving the rows would alter the
        // word pair it is found by.
        final long maxTrlnId = getOppositeTranslationId(translationId);
        // Nothing happens unless A is one of the translation's two words.
        if (wordAId == wordFromId || wordAId == wordToId)
        {
            final long langId = getWordLang(db, wordAId);
            long wordBId = getWordIdIfExists(db, langId, wordBStr);
            // When the text already names A itself, there is nothing to move.
            if (wordBId != wordAId) {
                try {
                    db.beginTransaction();

                    if (wordBId == 0)
                        wordBId = insertWord_NoTransaction(db, wordBStr, langId, now);

                    moveWordDataToAnotherWord_NoTransaction(db, now, wordAId, wordBId, translationId, maxTrlnId);

                    removeWordsWithoutTrlns_NoTransaction(db);

                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Log.e("Exception", ex.toString());
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * createIndex and dropIndex must alternate, since the statements have no IF [NOT] EXISTS and
     * execSQL throws when the index already exists or is missing.
     */
    public void createIndex() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("CREATE INDEX words_index ON words(wordId)");
    }
    public void dropIndex() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP INDEX words_index");
    }

    // internal methods
    private long insertWord_NoTransaction(SQLiteDatabase db, DbEscapedString word, long langId, long nowInSeconds) throws Exception {
        // The text is bound as a parameter, so the escaped form is stored exactly as passed.
        db.execSQL(
                "INSERT INTO WORDS (word, langId, whenAdded) VALUES (?, ?, ?);",
                new String[]{word.str, Long.toString(langId), Long.toString(nowInSeconds)});
        // Reads back the highest id with this text and language, which includes the row just
        // inserted. It throws if that row cannot be found.
        return selectLongWithOneResult(
                db, "SELECT max(wordId) FROM words WHERE word=? and langId=?",
                new String[]{word.str, Long.toString(langId)});
    }

    /**
     * Selects every word not referenced as source or target by any translation, and removes its
     * wordsAddRemove and wordsAudit rows before the word rows. This keeps side rows from pointing
     * at deleted word ids.
     */
    private void removeWordsWithoutTrlns_NoTransaction(SQLiteDatabase db) {
        db.execSQL("CREATE TEMPORARY TABLE _WORDS_TO_DEL " +
                " AS SELECT w1.wordId from words w1 WHERE w1.wordId " +
                 " NOT IN (SELECT w.wordId from translations t left join words w on w.wordId=t.wordId or w.wordId=t.wordToId)");

        // !won't remove anything from the WORDS table if the temp table is empty
        db.execSQL("DELETE FROM wordsAddRemove WHERE wordId in _WORDS_TO_DEL", mNoArgs);
        db.execSQL("DELETE FROM wordsAudit     WHERE wordId in _WORDS_TO_DEL", mNoArgs);
        db.execSQL("DELETE FROM words          WHERE wordId in _WORDS_TO_DEL", mNoArgs);
        db.execSQL("DROP TABLE _WORDS_TO_DEL");
    }

    /**
     * count() always returns one row, so the strict helper does not throw here. A zero count leads
     * to the insert.
     */
    private void addWordToWordTranslationIfNotExists_NoTransaction(SQLiteDatabase db, long word, long wordTo, int initialScore, long nowInSeconds) throws Exception {
        if (selectLongWithOneResult(
                db,
                "SELECT count(translationId) FROM TRANSLATIONS WHERE wordId=" + word + " and wordToId=" + wordTo,
                mNoArgs) == 0) {

            addWordToWordTranslation_NoTransaction(db, word, wordTo, initialScore, nowInSeconds);
        }
    }
    /**
     * Inserts one directed row with no existence check. Callers that need uniqueness go through
     * addWordToWordTranslationIfNotExists_NoTransaction.
     */
    private void addWordToWordTranslation_NoTransaction(SQLiteDatabase db, long word, long wordTo, int initialScore, long nowInSeconds) {
        db.execSQL(
                "INSERT INTO TRANSLATIONS (wordId, wordToId, score, whenAdded) VALUES (?, ?, ?, ?);",
                new String[]{Long.toString(word), Long.toString(wordTo), Integer.toString(initialScore), Long.toString(nowInSeconds)});
    }

    /**
     * Builds an SQL expression that gives both directions of a word pair the same number:
     * min×10000000+max. For example, 5→3 and 3→5 both give 30000005. The values are cast to BIGINT
     * before the multiplication.
     */
    private String getBidirectHash(String wordId, String wordToId) {
        return "CAST(MIN(" + wordId + ", " + wordToId + ") AS BIGINT)*10000000+CAST(MAX(" + wordId + ", " + wordToId + ") AS BIGINT)";
    }
}
