# Stand-in data for the trip-guide API, map cache and forecast servers, which can't be reached here.
# Writes the binary sample files in stubs/data (solid-colour PNGs, a one-page PDF, an empty
# offline-map database). Run from the repository root: python3 stubs/make-sample-files.py
import json, sqlite3, struct, zlib, os
D = 'stubs/data'

def png(path, w, h, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    open(path, 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                           + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

for name, rgb in {'cover': (46, 94, 78), 'logo': (200, 90, 30), 'day1': (120, 150, 190), 'day2': (90, 130, 80),
                  'directory-hotel': (220, 200, 160), 'voucher-distillery': (150, 60, 40),
                  'activity-walk': (70, 120, 60), 'overlay-lochs': (40, 80, 140), 'overlay-castles': (110, 110, 120),
                  'overlay-glencoe': (60, 100, 70),
                  'flight-map': (200, 220, 240)}.items():
    png('%s/files/%s.png' % (D, name), 64, 40, rgb)
for icon, rgb in {1: (220, 50, 50), 2: (50, 120, 220), 3: (40, 160, 80)}.items():   # POI icons, named <iconId>.png
    png('%s/icons/%d.png' % (D, icon), 24, 24, rgb)

# One-page PDF; the objects are written out here, only the xref offsets are counted.
text = b"BT /F1 14 Tf 20 150 Td (Highland Walking Week) Tj 0 -24 Td (Travel guide - sample document) Tj ET"
objs = [b"<< /Type /Catalog /Pages 2 0 R >>",
        b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        b"<< /Length %d >>\nstream\n" % len(text) + text + b"\nendstream",
        b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
out, offs = b"%PDF-1.4\n", []
for i, o in enumerate(objs, 1):
    offs.append(len(out)); out += b"%d 0 obj\n" % i + o + b"\nendobj\n"
x = len(out)
out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1) + b"".join(b"%010d 00000 n \n" % o for o in offs)
out += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, x)
open(D + '/files/highland-guide.pdf', 'wb').write(out)

# Offline map package: the map SDK's offline database layout (schema version 6), one region, no tiles.
db_path = D + '/maps/highlands.db'
if os.path.exists(db_path): os.remove(db_path)
db = sqlite3.connect(db_path)
db.execute('PRAGMA page_size = 1024')
db.executescript('''
CREATE TABLE resources (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, kind INTEGER NOT NULL, expires INTEGER, modified INTEGER, etag TEXT, data BLOB, compressed INTEGER NOT NULL DEFAULT 0, accessed INTEGER NOT NULL, must_revalidate INTEGER NOT NULL DEFAULT 0, UNIQUE (url));
CREATE TABLE tiles (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, url_template TEXT NOT NULL, pixel_ratio INTEGER NOT NULL, z INTEGER NOT NULL, x INTEGER NOT NULL, y INTEGER NOT NULL, expires INTEGER, modified INTEGER, etag TEXT, data BLOB, compressed INTEGER NOT NULL DEFAULT 0, accessed INTEGER NOT NULL, must_revalidate INTEGER NOT NULL DEFAULT 0, UNIQUE (url_template, pixel_ratio, z, x, y));
CREATE TABLE regions (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, definition TEXT NOT NULL, description BLOB);
CREATE TABLE region_tiles (region_id INTEGER NOT NULL REFERENCES regions(id) ON DELETE CASCADE, tile_id INTEGER NOT NULL REFERENCES tiles(id), UNIQUE (region_id, tile_id));
CREATE TABLE region_resources (region_id INTEGER NOT NULL REFERENCES regions(id) ON DELETE CASCADE, resource_id INTEGER NOT NULL REFERENCES resources(id), UNIQUE (region_id, resource_id));
CREATE INDEX region_tiles_tile_id ON region_tiles (tile_id);
CREATE INDEX region_resources_resource_id ON region_resources (resource_id);
''')
db.execute('INSERT INTO regions (definition, description) VALUES (?, ?)',
           (json.dumps({"style_url": "mapbox://styles/mapbox/outdoors-v11", "bounds": [55.5, -5.0, 58.0, -2.5],
                        "min_zoom": 6, "max_zoom": 12, "pixel_ratio": 1, "include_ideographs": False}), b'Scottish Highlands (no tiles)'))
db.execute('PRAGMA user_version = 6')
db.commit(); db.execute('VACUUM'); db.close()
