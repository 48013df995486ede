INSERT INTO languages (langId, name, whenAdded) VALUES
    (1, 'English', strftime('%s', 'now')),
    (2, 'Spanish', strftime('%s', 'now')),
    (3, 'Russian', strftime('%s', 'now')),
    (4, 'Hebrew', strftime('%s', 'now')),
    (5, 'French', strftime('%s', 'now')),
    (6, 'Italian', strftime('%s', 'now')),
    (7, 'Portuguese', strftime('%s', 'now')),
    (8, 'Chinese', strftime('%s', 'now')),
    (9, 'German', strftime('%s', 'now'));
