-- Prebuilt database shipped in assets/databases/songs.db (ZCSQLiteHelper copies it on first run).
-- Build: sqlite3 src/main/assets/databases/songs.db < src/main/assets/databases/songs.db.sql
-- One table; every value is text. Column names = Globals.DB_COL_*, type values = Globals.DB_RECORD_TYPE_*.
-- Made-up sample data only.

PRAGMA user_version = 1;

-- Android's locale table, as Android itself adds it to a database it opens for writing. It also makes
-- this file's schema version differ from the empty database SQLiteOpenHelper creates before the copy.
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE records (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    type TEXT DEFAULT '',
    title TEXT DEFAULT '',
    sub TEXT DEFAULT '',
    content TEXT DEFAULT '',
    name TEXT DEFAULT '',
    srv_id TEXT DEFAULT '',
    foreign_key TEXT DEFAULT '',
    timestamp TEXT DEFAULT '',
    stock TEXT DEFAULT '',
    size TEXT DEFAULT '',
    weight TEXT DEFAULT '',
    sku TEXT DEFAULT '',
    price TEXT DEFAULT '',
    booking TEXT DEFAULT '',
    discount TEXT DEFAULT '',
    extra1 TEXT DEFAULT '',
    extra2 TEXT DEFAULT '',
    extra3 TEXT DEFAULT '',
    extra4 TEXT DEFAULT '',
    extra5 TEXT DEFAULT '',
    extra6 TEXT DEFAULT '',
    extra7 TEXT DEFAULT '',
    extra8 TEXT DEFAULT '',
    extra9 TEXT DEFAULT '',
    extra10 TEXT DEFAULT '',
    path_orig TEXT DEFAULT '',
    path_proc TEXT DEFAULT '',
    path_th TEXT DEFAULT '',
    caption TEXT DEFAULT '',
    url TEXT DEFAULT '',
    location TEXT DEFAULT '',
    email TEXT DEFAULT '',
    phone TEXT DEFAULT ''
);

-- Streams (local ids 1-4)
INSERT INTO records (id, type, name, srv_id) VALUES
    (1, 'stream', 'songs::static', '101'),
    (2, 'stream', 'Tags::static', '102'),
    (3, 'stream', 'Picture_messages', '103'),
    (4, 'stream', 'Picture_Wallpapers', '104');

-- Songs (stream 1, server stream 101), local ids 5-17
INSERT INTO records (id, type, foreign_key, srv_id, extra6, extra5, extra4, timestamp, title, sub, extra1, extra2, extra3, content) VALUES
    (5, 'item', '1', '1001', '101', 'D', '', '2024-01-05 10:00:00', 'Amber Skies Tonight', 'Evening Lights',
        'Meera Lantern, Kabir Monsoon', 'https://www.youtube.com/watch?v=sampleVid01', 'Album: Evening Lights',
        'The amber sky is folding into night<br />I hum a tune the sparrows left behind<br />Stay a little longer, evening light'),
    (6, 'item', '1', '1002', '101', 'D', '', '2024-01-06 10:00:00', 'Bright Lanterns', 'Festival Nights',
        'Tara Firefly', 'https://www.youtube.com/watch?v=sampleVid02', 'Album: Festival Nights',
        'Bright lanterns on the water<br />Every street is singing slow<br />Light one more for the ones we know'),
    (7, 'item', '1', '1003', '101', 'D', '', '2024-01-07 10:00:00', 'Clouds Over Marigold', 'Garden Songs',
        'Arjun Skylark', 'https://www.youtube.com/watch?v=sampleVid03', 'Album: Garden Songs',
        'Clouds over the marigold field<br />Rain is a letter the sky has sealed<br />Open it softly, let it be read'),
    (8, 'item', '1', '1004', '101', 'D', '', '2024-01-08 10:00:00', 'Dancing in the Drizzle', 'Monsoon Days',
        'Kabir Monsoon, Tara Firefly', 'https://www.youtube.com/watch?v=sampleVid04', 'Album: Monsoon Days',
        'Step to the left in the drizzle<br />Step to the right in the rain<br />Laugh when the thunder calls your name'),
    (9, 'item', '1', '1005', '101', 'D', '', '2024-01-09 10:00:00', 'Hummingbird Heart', 'Small Wonders',
        'Meera Lantern', 'https://www.youtube.com/watch?v=sampleVid05', 'Album: Small Wonders',
        'My heart beats like a hummingbird<br />Quick and bright and never still<br />Flying over every hill'),
    (10, 'item', '1', '1006', '101', 'D', '', '2024-01-10 10:00:00', 'Journey of Fireflies', 'Night Roads',
        'Dev Riverstone, Arjun Skylark', 'https://www.youtube.com/watch?v=sampleVid06', 'Album: Night Roads',
        'Fireflies are lighting up the road<br />Carry me where the quiet rivers flow<br />Every spark a story told'),
    (11, 'item', '1', '1007', '101', 'D', '', '2024-01-11 10:00:00', 'Moonlit Courtyard', 'Old House',
        'Dev Riverstone', 'https://www.youtube.com/watch?v=sampleVid07', 'Album: Old House',
        'In the moonlit courtyard we sit<br />Counting stars until they quit<br />Tea gone cold and hearts still lit'),
    (12, 'item', '1', '1008', '101', 'D', '', '2024-01-12 10:00:00', 'Night Train to Nowhere', 'Long Journeys',
        'Kabir Monsoon', 'https://www.youtube.com/watch?v=sampleVid08', 'Album: Long Journeys',
        'The night train hums a lullaby<br />Windows full of passing sky<br />Nowhere is a place to try'),
    (13, 'item', '1', '1009', '101', 'D', '', '2024-01-13 10:00:00', 'Paper Boats', 'Childhood Tunes',
        'Tara Firefly, Meera Lantern', 'https://www.youtube.com/watch?v=sampleVid09', 'Album: Childhood Tunes',
        'Paper boats on puddle seas<br />Sailing past the banyan trees<br />Captains of the summer breeze'),
    (14, 'item', '1', '1010', '101', 'D', '', '2024-01-14 10:00:00', 'River of Saffron', 'Golden Hour',
        'Arjun Skylark', 'https://www.youtube.com/watch?v=sampleVid10', 'Album: Golden Hour',
        'A river of saffron in the west<br />The day lays down its head to rest<br />Keep the colours close to your chest'),
    (15, 'item', '1', '1011', '101', 'D', '', '2024-01-15 10:00:00', 'Silver Monsoon', 'Monsoon Days',
        'Dev Riverstone, Kabir Monsoon', 'https://www.youtube.com/watch?v=sampleVid11', 'Album: Monsoon Days',
        'Silver threads fall from the grey<br />Wash the dusty roads away<br />Sing until the end of day'),
    (16, 'item', '1', '1012', '101', 'D', '', '2024-01-16 10:00:00', 'Whispering Tamarind', 'Village Tales',
        'Meera Lantern', 'https://www.youtube.com/watch?v=sampleVid12', 'Album: Village Tales',
        'The tamarind tree is whispering<br />Secrets of an older spring<br />Listen close to everything'),
    (17, 'item', '1', '1013', '101', 'D', '', '2024-01-17 10:00:00', '7 Evenings in Spring', 'Seasons',
        'Tara Firefly', 'https://www.youtube.com/watch?v=sampleVid13', 'Album: Seasons',
        'Seven evenings, seven songs<br />Spring is short but the nights are long<br />Hum along, hum along');

-- Picture messages (stream 3, server stream 103), local ids 18-19; content = suggested messages
INSERT INTO records (id, type, foreign_key, srv_id, extra6, extra5, extra4, title, sub, content) VALUES
    (18, 'item', '3', '2001', '103', 'D', '', 'Good morning!', 'Morning wishes',
        'Good morning!<br />Have a lovely day<br />Sending you a smile<br />Happy festival!<br />Thinking of you'),
    (19, 'item', '3', '2002', '103', 'D', '', 'Happy birthday!', 'Birthday wishes',
        'Happy birthday!<br />Many happy returns<br />Best wishes to you');

-- Wallpapers (stream 4, server stream 104), local ids 20-22
INSERT INTO records (id, type, foreign_key, srv_id, extra6, extra5, extra4, title, sub) VALUES
    (20, 'item', '4', '3001', '104', 'D', '', 'Sunrise', 'Morning colours'),
    (21, 'item', '4', '3002', '104', 'D', '', 'Rain', 'Monsoon blues'),
    (22, 'item', '4', '3003', '104', 'D', '', 'Night Sky', 'Starry night');

-- Pictures (foreign_key = local id of the item)
INSERT INTO records (type, foreign_key, extra5, path_orig, path_proc, path_th) VALUES
    ('picture', '18', 'D', 'msg1.png', 'msg1.png', 'msg1.png'),
    ('picture', '19', 'D', 'msg2.png', 'msg2.png', 'msg2.png'),
    ('picture', '20', 'D', 'wall1.png', 'wall1.png', 'wall1.png'),
    ('picture', '21', 'D', 'wall2.png', 'wall2.png', 'wall2.png'),
    ('picture', '22', 'D', 'wall3.png', 'wall3.png', 'wall3.png');

-- A songs category for Contents ("Category_Stream"): stream 28, server stream 107, local ids 29-31
INSERT INTO records (id, type, name, srv_id) VALUES
    (28, 'stream', 'Songs_Ghazals', '107');
INSERT INTO records (id, type, foreign_key, srv_id, extra6, extra5, extra4, timestamp, title, sub, extra1, extra2, extra3, content) VALUES
    (29, 'item', '28', '8001', '107', 'D', '', '2023-06-01 10:00:00', 'Lamp by the Window', 'Quiet Ghazals',
        'Ravi Nightingale', 'https://www.youtube.com/watch?v=sampleVid14', 'Album: Quiet Ghazals',
        'A lamp by the window burns all night<br />Waiting for a letter folded tight<br />The ink is dry and the words are light'),
    (30, 'item', '28', '8002', '107', 'D', '', '2023-06-02 10:00:00', 'Tea at Midnight', 'Quiet Ghazals',
        'Sana Willow', 'https://www.youtube.com/watch?v=sampleVid15', 'Album: Quiet Ghazals',
        'Tea at midnight, cups for two<br />One for me and one for you<br />The steam remembers what we knew'),
    (31, 'item', '28', '8003', '107', 'D', '', '2023-06-03 10:00:00', 'Terrace Under Stars', 'Quiet Ghazals',
        'Ravi Nightingale, Sana Willow', 'https://www.youtube.com/watch?v=sampleVid16', 'Album: Quiet Ghazals',
        'The stars have climbed the terrace wall<br />They listen when the night birds call<br />And keep the secrets of us all');
