CREATE TABLE IF NOT EXISTS languages (
    langId INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    whenAdded INTEGER,
    whenChanged INTEGER
);
CREATE TABLE IF NOT EXISTS langData (
    langId INTEGER PRIMARY KEY,
    langFlags INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS words (
    wordId INTEGER PRIMARY KEY,
    word TEXT NOT NULL,
    langId INTEGER NOT NULL,
    whenAdded INTEGER,
    whenChanged INTEGER
);
CREATE TABLE IF NOT EXISTS translations (
    translationId INTEGER PRIMARY KEY,
    wordId INTEGER NOT NULL,
    wordToId INTEGER NOT NULL,
    score INTEGER NOT NULL DEFAULT 0,
    whenAdded INTEGER,
    whenChanged INTEGER,
    lastUpdateScoreReason INTEGER
);
CREATE TABLE IF NOT EXISTS languagesAudit (langId INTEGER);
CREATE TABLE IF NOT EXISTS languagesAddRemove (langId INTEGER);
CREATE TABLE IF NOT EXISTS wordsAudit (wordId INTEGER);
CREATE TABLE IF NOT EXISTS wordsAddRemove (wordId INTEGER);
CREATE TABLE IF NOT EXISTS translationsAudit (translationId INTEGER);
CREATE TABLE IF NOT EXISTS translationsAddRemove (translationId INTEGER);
