#!/usr/bin/env python3
"""Generates the plain placeholder resource set of src/main/resources: flat-colour images, int
tables, stage maps, sprite packs and a MIDI tune, in the formats the game's loaders read.
resgen/NOTES.md says what each stage holds and how it is finished.
Usage, from the project's root: python3 resgen/gen.py [outdir]
"""
import os, struct, sys, zlib, hashlib

OUT = sys.argv[1] if len(sys.argv) > 1 else 'src/main/resources'
written = []


def put(path, data):
    full = OUT + path
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)
    written.append((path, len(data)))


# ----------------------------------------------------------------------------------------- PNG
def chunk(typ, data):
    c = typ + data
    return struct.pack('>I', len(data)) + c + struct.pack('>I', zlib.crc32(c) & 0xffffffff)


SIG = b'\x89PNG\r\n\x1a\n'


def ihdr_data(w, h, depth, ctype):
    return struct.pack('>IIBBBBB', w, h, depth, ctype, 0, 0, 0)


def raw_rows(w, h, pix_bytes):
    return b''.join(b'\x00' + pix_bytes * w for _ in range(h))


def png_rgb(w, h, rgb):
    return (SIG + chunk(b'IHDR', ihdr_data(w, h, 8, 2))
            + chunk(b'IDAT', zlib.compress(raw_rows(w, h, bytes(rgb)), 9)) + chunk(b'IEND', b''))


def png_rgba_parts(w, h, rgba):
    """(ihdr chunk bytes, idat chunk bytes) of a flat RGBA image, for the shared-prefix packs."""
    return (chunk(b'IHDR', ihdr_data(w, h, 8, 6)),
            chunk(b'IDAT', zlib.compress(raw_rows(w, h, bytes(rgba)), 9)))


def png_rgba(w, h, rgba):
    ih, idat = png_rgba_parts(w, h, rgba)
    return SIG + ih + idat + chunk(b'IEND', b'')


def png_font(w, h, glyph_px=None):
    """Indexed PNG (colour type 3, depth 8): entry 0 = (0,0,0) opaque paper, entry 1 = a colour
    made transparent by tRNS (glyph pixels). glyph_px: set of (x, y) drawn with entry 1."""
    glyph_px = glyph_px or set()
    rows = []
    for y in range(h):
        rows.append(b'\x00' + bytes(1 if (x, y) in glyph_px else 0 for x in range(w)))
    plte = bytes([0, 0, 0, 255, 255, 255])
    trns = bytes([255, 0])
    return (SIG + chunk(b'IHDR', ihdr_data(w, h, 8, 3)) + chunk(b'PLTE', plte)
            + chunk(b'tRNS', trns) + chunk(b'IDAT', zlib.compress(b''.join(rows), 9))
            + chunk(b'IEND', b''))


# generic 5x7 column font (bit 0 = top row) for the ASCII sheet
FONT5x7 = {
    '0': (0x3E, 0x51, 0x49, 0x45, 0x3E), '1': (0x00, 0x42, 0x7F, 0x40, 0x00),
    '2': (0x42, 0x61, 0x51, 0x49, 0x46), '3': (0x21, 0x41, 0x45, 0x4B, 0x31),
    '4': (0x18, 0x14, 0x12, 0x7F, 0x10), '5': (0x27, 0x45, 0x45, 0x45, 0x39),
    '6': (0x3C, 0x4A, 0x49, 0x49, 0x30), '7': (0x01, 0x71, 0x09, 0x05, 0x03),
    '8': (0x36, 0x49, 0x49, 0x49, 0x36), '9': (0x06, 0x49, 0x49, 0x29, 0x1E),
    'A': (0x7E, 0x11, 0x11, 0x11, 0x7E), 'B': (0x7F, 0x49, 0x49, 0x49, 0x36),
    'C': (0x3E, 0x41, 0x41, 0x41, 0x22), 'D': (0x7F, 0x41, 0x41, 0x22, 0x1C),
    'E': (0x7F, 0x49, 0x49, 0x49, 0x41), 'F': (0x7F, 0x09, 0x09, 0x01, 0x01),
    'G': (0x3E, 0x41, 0x41, 0x51, 0x32), 'H': (0x7F, 0x08, 0x08, 0x08, 0x7F),
    'I': (0x00, 0x41, 0x7F, 0x41, 0x00), 'J': (0x20, 0x40, 0x41, 0x3F, 0x01),
    'K': (0x7F, 0x08, 0x14, 0x22, 0x41), 'L': (0x7F, 0x40, 0x40, 0x40, 0x40),
    'M': (0x7F, 0x02, 0x04, 0x02, 0x7F), 'N': (0x7F, 0x04, 0x08, 0x10, 0x7F),
    'O': (0x3E, 0x41, 0x41, 0x41, 0x3E), 'P': (0x7F, 0x09, 0x09, 0x09, 0x06),
    'Q': (0x3E, 0x41, 0x51, 0x21, 0x5E), 'R': (0x7F, 0x09, 0x19, 0x29, 0x46),
    'S': (0x46, 0x49, 0x49, 0x49, 0x31), 'T': (0x01, 0x01, 0x7F, 0x01, 0x01),
    'U': (0x3F, 0x40, 0x40, 0x40, 0x3F), 'V': (0x1F, 0x20, 0x40, 0x20, 0x1F),
    'W': (0x7F, 0x20, 0x18, 0x20, 0x7F), 'X': (0x63, 0x14, 0x08, 0x14, 0x63),
    'Y': (0x03, 0x04, 0x78, 0x04, 0x03), 'Z': (0x61, 0x51, 0x49, 0x45, 0x43),
    ':': (0x00, 0x36, 0x36, 0x00, 0x00), '.': (0x00, 0x60, 0x60, 0x00, 0x00),
    ',': (0x00, 0x50, 0x30, 0x00, 0x00), '!': (0x00, 0x00, 0x5F, 0x00, 0x00),
    '?': (0x02, 0x01, 0x51, 0x09, 0x06), '-': (0x08, 0x08, 0x08, 0x08, 0x08),
    '/': (0x20, 0x10, 0x08, 0x04, 0x02), '+': (0x08, 0x08, 0x3E, 0x08, 0x08),
    '%': (0x23, 0x13, 0x08, 0x64, 0x62), '(': (0x00, 0x1C, 0x22, 0x41, 0x00),
    ')': (0x00, 0x41, 0x22, 0x1C, 0x00), "'": (0x00, 0x05, 0x03, 0x00, 0x00),
    '"': (0x00, 0x07, 0x00, 0x07, 0x00), '=': (0x14, 0x14, 0x14, 0x14, 0x14),
    '<': (0x08, 0x14, 0x22, 0x41, 0x00), '>': (0x00, 0x41, 0x22, 0x14, 0x08),
    '#': (0x14, 0x7F, 0x14, 0x7F, 0x14), '*': (0x14, 0x08, 0x3E, 0x08, 0x14),
    '_': (0x40, 0x40, 0x40, 0x40, 0x40), '&': (0x36, 0x49, 0x55, 0x22, 0x50),
}


def eng_sheet():
    # cell k at x = 6k: k = ch - '!' for '!'..'`' (0..63), ch - 59 for '{'..'~' (64..67)
    w, h = 6 * 68, 10
    px = set()
    for ch, cols in FONT5x7.items():
        k = ord(ch) - ord('!')
        for cx, bits in enumerate(cols):
            for cy in range(7):
                if bits >> cy & 1:
                    px.add((6 * k + cx, 1 + cy))
    return png_font(w, h, px)


def colour_for(path, lo=60, hi=200):
    d = hashlib.md5(path.encode()).digest()
    return tuple(lo + d[i] % (hi - lo) for i in range(3))


# ----------------------------------------------------------------------------------------- images
IMG = '/img240'


def img(path, w=16, h=16, rgb=None):
    put(path, png_rgb(w, h, rgb or colour_for(path)))


def images():
    # fonts
    for n in ['cho%d' % i for i in range(5)] + ['jung%d' % i for i in range(5)] + ['jong']:
        put(IMG + '/font/%s.png' % n, png_font(10, 10))
    put(IMG + '/font/eng.png', eng_sheet())
    # splash logos
    for n, c in [('nazca', (30, 30, 60)), ('logo1', (40, 90, 160)), ('logo2', (160, 90, 40)),
                 ('logo3', (40, 140, 80)), ('info0', (60, 60, 60)), ('info1', (70, 70, 70))]:
        w, h = (120, 40) if n.startswith('logo') else (16, 16)
        img('/rsc/nazca/%s.png' % n, w, h, c)
    # title
    for i in range(9):
        img(IMG + '/ui/title/title_%d.png' % i, 64, 24)
    # main menu (frame pieces: bgImages 0..11; 0's height must not be 13)
    img(IMG + '/ui/main/main_menu_0.png', 16, 40, (40, 40, 70))
    for i in range(1, 12):
        img(IMG + '/ui/main/main_menu_%d.png' % i, 16, 16, (50, 50, 90))
    for i in range(4):
        img(IMG + '/ui/main/main_cursor_%d.png' % i, 12, 12, (250, 220, 40))
    for i in range(7):
        img(IMG + '/ui/main/main_icon_%d.png' % i, 40, 40)
    for i in range(7):
        for j in range(4):
            img(IMG + '/ui/main/main_txt_%d_%d.png' % (i, j), 60, 14)
    for i in (0, 3, 4):
        for j in (0, 1):
            img(IMG + '/ui/main/onmenu_%d_%d.png' % (i, j), 60, 14)
    # panel pieces: 0..3 corners, 4 horizontal edge, 5 vertical edge, rest small
    for i in range(28):
        if i < 4:
            w, h = 15, 15
        elif i == 4:
            w, h = 20, 7
        elif i == 5:
            w, h = 7, 20
        else:
            w, h = 16, 16
        img(IMG + '/ui/detail/detail_%d.png' % i, w, h, (90, 90, 110) if i < 6 else None)
    img(IMG + '/ui/help/ui_help.png', 16, 16)
    # portraits, loading, faces, story characters, cut-ins
    for i in range(2):
        img(IMG + '/port/scene_%d.png' % i, 120, 60, (30, 40, 60))
    for i in range(3):
        img(IMG + '/port/loading_%d.png' % i, 24, 24)
    for i in range(4):
        img(IMG + '/port/face_%d.png' % i, 12, 12)
    for i in range(11):
        img(IMG + '/port/character_%d.png' % i, 40, 60)
    for i in (0, 1, 3, 4):
        img(IMG + '/hero/cutin_%d.png' % i, 80, 40)
    # mission, result, over, ending
    for i in range(4):
        img(IMG + '/ui/misson/misson_%d.png' % i, 60, 20)
    for i in range(25):
        img(IMG + '/ui/result/result_%d.png' % i, 40, 16)
    for i in range(8):
        img(IMG + '/ui/over/over_%d.png' % i, 40, 16)
    for i in range(7):
        img(IMG + '/ui/ending/ending_%d.png' % i, 60, 30, (20 + 20 * i, 30, 50))
    # HUD
    for i in range(23):
        img(IMG + '/ui/game/ui_%d.png' % i, 16, 12)
    for s in (30, 31, 32):
        for i in range(3):
            img(IMG + '/ui/game/ui_%d_%d.png' % (s, i), 16, 12)
    # chapter tile strips: tile 0 sky, 1 ground, 2 ladder/ledge, 3 goal
    for ch in range(1, 6):
        sky = (20 + 8 * ch, 25 + 4 * ch, 45 + 6 * ch)
        cols = [sky, (110, 90, 60), (170, 150, 90), (240, 240, 240)]
        w = 20 * len(cols)
        rows = []
        for y in range(20):
            rows.append(b'\x00' + b''.join(bytes(cols[x // 20]) for x in range(w)))
        put(IMG + '/tile/chapter_%d.png' % ch,
            SIG + chunk(b'IHDR', ihdr_data(w, 20, 8, 2))
            + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))
    # effects
    img(IMG + '/efect/shadow.png', 30, 6, (10, 10, 10))
    for i in range(2):
        img(IMG + '/efect/ball_%d.png' % i, 12, 12, (255, 140, 0))
        img(IMG + '/efect/cri_%d.png' % i, 20, 20, (255, 255, 120))
    for i in range(3):
        img(IMG + '/efect/efe%d.png' % i, 20, 20, (255, 230, 150))
    for i in range(6):
        img(IMG + '/efect/item_%d.png' % i, 16, 16, (255, 210, 60))
    for t, n in enumerate([5, 3, 2, 4, 1, 1, 1]):
        for u in range(n):
            img(IMG + '/efect/get_item_%d_%d.png' % (t, u), 16, 16, (255, 255, 200))
    img(IMG + '/efect/end_0_0.png', 40, 20)
    img(IMG + '/efect/end_1_0.png', 40, 20)
    for i in range(2):
        for j in range(2):
            img(IMG + '/efect/mis_%d_%d.png' % (i, j), 12, 6, (255, 90, 0))
    for i in range(6):
        img(IMG + '/efect/combo/combo_ui_%d.png' % i, 16, 12)
        img(IMG + '/efect/combo/combo_%d_2.png' % i, 24, 12)
    # objtile
    for i in range(5):
        img(IMG + '/objtile/person_i_%d.png' % i, 16, 20, (250, 180, 200))
    img(IMG + '/objtile/point.png', 10, 10, (255, 255, 0))
    for n in ('hp_up_0', 'ed_up_0', 'coin_up_0', 'time_up_0'):
        img(IMG + '/objtile/%s.png' % n, 16, 12)
    for i in range(4):
        img(IMG + '/objtile/jump_%d.png' % i, 12, 12, (0, 255, 120))
        img(IMG + '/objtile/35_%d.png' % i, 10, 20, (120, 255, 255))
        img(IMG + '/objtile/hand_%d.png' % i, 12, 12, (255, 200, 160))
    for i in range(7):
        img(IMG + '/objtile/12_%d.png' % i, 20, 8, (200, 200, 220))
    for i in range(2):
        img(IMG + '/objtile/arrow_%d.png' % i, 12, 6, (255, 255, 255))
    for i in range(6):
        img(IMG + '/objtile/timebonus_%d.png' % i, 16, 12)
    # placed objects (drawn at (-20,-50) for 8, (-10,-30) for 9/10, (0,0) for 11)
    img(IMG + '/objtile/8.png', 40, 50, (150, 90, 40))
    img(IMG + '/objtile/9.png', 20, 30, (200, 160, 90))
    img(IMG + '/objtile/10.png', 20, 30, (180, 120, 50))
    # 40 px tall: the spring (applyTileAction(3)) needs the hero's box, its top lowered by 20, to reach
    # object 11's box, which init puts 60 px above its cell's top
    for i in range(5):
        img(IMG + '/objtile/11_%d.png' % i, 20, 40, (0, 170 + 15 * i, 170))


# ----------------------------------------------------------------------------------------- sprites
def usp_shared(images_wh_rgba, records):
    """images_wh_rgba: list of (w, h, rgba). records: list of actions; action = list of poses;
    pose = (delay_raw, [(img, dx, dy), ...])."""
    out = bytearray([len(images_wh_rgba)])
    ih0, _ = png_rgba_parts(*images_wh_rgba[0])
    prefix = SIG + ih0                    # 33 bytes: signature + IHDR (w/h/crc patched per image)
    assert len(prefix) == 33
    out += struct.pack('<H', len(prefix)) + prefix
    for (w, h, rgba) in images_wh_rgba:
        ih, idat = png_rgba_parts(w, h, rgba)
        assert len(prefix) + len(idat) + 12 <= 5000
        out += struct.pack('>II', w, h) + ih[-4:] + struct.pack('<H', len(idat)) + idat
    out += frame_records(records)
    return bytes(out)


def usp_list(images_wh_rgba, records):
    out = bytearray([len(images_wh_rgba)])
    for (w, h, rgba) in images_wh_rgba:
        p = png_rgba(w, h, rgba)
        out += struct.pack('<H', len(p)) + p
    out += frame_records(records)
    return bytes(out)


def frame_records(records):
    out = bytearray()
    for poses in records:
        out += struct.pack('bBB', len(poses), 0, 0)
        for delay, parts in poses:
            out += struct.pack('<h', delay) + struct.pack('b', len(parts))
            for (im, dx, dy) in parts:
                out += struct.pack('bbb', im, dx, dy)
    return bytes(out)


DELAY = 480  # 80 ms per pose (stored as 6 x ms)


def sprite(n, nrec, poses, rgb, wide=lambda a: False, extra_images=0, list_format=False,
           wide_rgb=None, own_poses=None):
    body = (30, 50, rgb + (255,))
    ims = [body]
    wide_idx = None
    if any(wide(a) for a in range(nrec)):
        wide_idx = len(ims)
        ims.append((60, 50, (wide_rgb or rgb) + (255,)))
    extra0 = len(ims)
    for _ in range(extra_images):
        ims.append((30, 50, rgb + (255,)))
    recs = []
    for a in range(nrec):
        if wide(a):
            part = (wide_idx, -15 if a % 2 == 0 else -45, -50)
        elif n == 1 and a >= 20:
            part = (extra0, -15, -50)  # stage-30-only actions use the image dropped elsewhere
        else:
            part = (0, -15, -50)
        recs.append([(DELAY, [part])] * (own_poses or {}).get(a, poses))
    data = (usp_list if list_format else usp_shared)(ims, recs)
    put('/data/sprite/sprite%d.usp' % n, data)


def sprites():
    hero = (0, 200, 255)
    light = (150, 255, 255)
    sprite(0, 30, 9, hero, wide=lambda a: 8 <= a <= 21, wide_rgb=light)
    # enemy kinds 1..4 and boss 5; sprite1: 3 images, the last two are nulled outside stage 30
    # attack poses (the states checkAction lets hit the hero) reach past the body like the hero's
    sprite(1, 22, 5, (230, 40, 40), extra_images=2, wide=lambda a: 4 <= a <= 5)
    sprite(2, 24, 7, (255, 140, 0), wide=lambda a: 4 <= a <= 9)
    sprite(3, 20, 5, (170, 60, 230), wide=lambda a: 4 <= a <= 5)
    sprite(4, 12, 3, (200, 230, 40), wide=lambda a: 4 <= a <= 5)
    sprite(5, 36, 14, (255, 0, 200), wide=lambda a: 4 <= a <= 9 or 16 <= a <= 19)
    # hero forms 6 and 7, transformation clips, special moves
    sprite(6, 22, 6, (80, 255, 80), wide=lambda a: a >= 8, wide_rgb=(180, 255, 180))
    sprite(7, 12, 8, (255, 170, 60), wide=lambda a: a >= 8, wide_rgb=(255, 220, 150))
    # sprite13's hang (actions 2/3) holds on its last pose, and keys are taken there only at pose 4
    hang = {13: {2: 5, 3: 5}}
    for n, nrec, p in [(11, 2, 1), (13, 8, 7), (14, 6, 6), (19, 2, 1), (20, 1, 1), (21, 2, 6),
                       (22, 2, 7), (23, 2, 18), (24, 2, 6)]:
        sprite(n, nrec, p, hero, wide=lambda a: True, wide_rgb=light, own_poses=hang.get(n))
    sprite(66, 8, 15, (80, 255, 80))
    sprite(77, 8, 9, (255, 170, 60))
    for n, nrec, p in [(100, 2, 4), (101, 2, 3), (102, 2, 4), (103, 2, 3), (104, 4, 3),
                       (105, 2, 18), (106, 2, 6), (107, 2, 1), (108, 2, 2)]:
        sprite(n, nrec, p, (255, 170, 60), wide=lambda a: True, wide_rgb=(255, 220, 150))
    sprite(200, 3, 6, (80, 255, 80), wide=lambda a: True, wide_rgb=(180, 255, 180))
    sprite(201, 6, 3, (80, 255, 80), wide=lambda a: True, wide_rgb=(180, 255, 180))
    # moving walls (PNG-list format) and object 34
    sprite(31, 7, 1, (120, 140, 200), list_format=True)
    sprite(37, 7, 1, (90, 110, 170), list_format=True)
    sprite(34, 9, 1, (255, 120, 180))


# ----------------------------------------------------------------------------------------- stages
NONE = 0xFFFF
STAGE_ITEMS = [2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 2, 1, 4, 3, 4, 4, 5, 5, 5, 5, 4, 5, 5, 5, 6,
               -1, -1, 1, -1, -1, -1, 2]
LIST_TYPE = {1: 5, 2: 6, 3: 7, 4: 8, 5: 11}
OBJ_TYPE = {9: 24, 8: 25, 10: 26, 31: 31, 37: 37, 11: 3, 34: 34}
TYPE_OBJ = {24: 9, 25: 8, 26: 10, 31: 31, 37: 37, 3: 11, 34: 34}
OBJ_SKIP = {1, 26, 27, 29, 30, 32}


class Stage:
    def __init__(self, n, width=40, hero=(3, 8), lst=(0, 1), objects=(10,)):
        self.n, self.W, self.H = n, width, 12
        self.hero1, self.hero2 = hero
        self.list = list(lst)
        self.object0 = list(objects)
        self.cells = {}             # (row, col) -> type code
        self.fixed_types = None     # explicit tileTypes table (stage 32)
        self.graphic = [[0] * self.W for _ in range(self.H)]
        floor = self.hero2 + 1
        for r in range(floor, self.H):
            for c in range(self.W):
                self.graphic[r][c] = 1

    def put(self, r, c, code):
        assert (r, c) not in self.cells, (self.n, r, c)
        self.cells[(r, c)] = code

    def ladder(self, col, bottom, top, walkway=26):
        self.put(bottom, col, 2)
        self.put(top, col, 1)
        for r in range(top, bottom + 1):
            self.graphic[r][col] = 2
        for c in range(col + 1, min(self.W, col + 1 + walkway)):
            self.graphic[top + 1][c] = 2    # the upper walkway (visual only)

    def encode(self):
        if self.fixed_types is not None:
            types = list(self.fixed_types)
        else:
            types = []
            for code in self.cells.values():
                if code not in types:
                    types.append(code)
        out = bytearray(struct.pack('>HH', self.W * 20, self.H * 20))
        for r in range(self.H):
            for c in range(self.W):
                code = self.cells.get((r, c))
                ti = NONE if code is None else types.index(code)
                out += struct.pack('>HHH', self.graphic[r][c], ti, 0)
        out += struct.pack('>H', 0)                       # decor values
        out += struct.pack('>H', len(types)) + b''.join(struct.pack('>H', t) for t in types)
        out += struct.pack('>H', 0)                       # labels
        self.types = types
        return bytes(out)

    # --- mirror of setState(8)'s scans, to derive hero0 and object1 ---
    def counts(self):
        spawns = 0
        for code in self.list[1:]:
            t = LIST_TYPE[code]
            spawns += sum(1 for v in self.cells.values() if v == t)
        obj1 = []
        if self.n not in OBJ_SKIP:
            for code in self.object0:
                want = OBJ_TYPE.get(code, 26)
                for r in range(self.H):
                    for c in range(self.W):
                        if self.cells.get((r, c)) == want:
                            obj1.append(TYPE_OBJ[want])
        return spawns, obj1


def item_runs(st, n, row=8, first=8):
    for k in range(n):
        code = 13 if k % 2 == 0 else 14
        st.put(row, first + 3 * k, code)
        st.put(row, first + 3 * k + 1, code)


def build_stages():
    S = {}
    # story stages 1..25: hero (8,2), ladder col 4 to the upper walkway (row 4), items from col 8,
    # enemies at cols 28..32, goal at col 36
    plan = {
        1: dict(lst=(0, 1), enemies=[(1, 28), (1, 32)], objs=()),
        2: dict(lst=(0, 1), enemies=[(1, 28), (1, 32)], objs=[(10, 10)]),
        3: dict(lst=(0, 1), enemies=[(1, 28), (1, 32)], objs=[(8, 10)]),
        4: dict(lst=(0, 2), enemies=[(2, 30)], objs=[(9, 10)]),
        5: dict(lst=(0, 3), enemies=[(3, 30)], objs=[(11, 10)], extra=[(4, 12, 46)]),
        6: dict(lst=(0, 4), enemies=[(4, 30)], objs=[(34, 10)]),
        7: dict(lst=(0, 1, 2), enemies=[(1, 28), (2, 32)], objs=[(10, 10)], extra=[(4, 14, 39)]),
        8: dict(lst=(0, 3), enemies=[(3, 30)], objs=[(8, 10), (9, 16)]),
        9: dict(lst=(0, 4), enemies=[(4, 30)], objs=[(31, 12), (37, 18)]),
        10: dict(lst=(0, 1, 3), enemies=[(1, 28), (3, 32)], objs=[(10, 10)]),
        11: dict(lst=(0, 1), enemies=[(1, 30)], objs=[(10, 16)], extra=[(4, 8, 33), (4, 9, 33)]),
        12: dict(lst=(0, 2), enemies=[(2, 30)], objs=[(10, 16)], extra=[(4, 8, 33), (4, 9, 33)]),
        # the second jump pad is on the ground (row 8): a pad lifts only a hero below relY 110
        13: dict(lst=(0, 3), enemies=[(3, 30)], objs=[(10, 18)],
                 extra=[(4, 8, 33), (4, 9, 33), (8, 5, 33), (8, 6, 33)]),
        14: dict(lst=(0, 4), enemies=[(4, 30)], objs=[(10, 16)], extra=[(4, 8, 33), (4, 9, 33)]),
        # 17 crates on row 1 put the row-4 crate at c12 in slot 20, which drops the spring key (onKey)
        15: dict(lst=(0, 1, 2), enemies=[(1, 28), (2, 32)],
                 objs=[(10, (1, c)) for c in range(4, 21)] + [(10, 12), (11, 14)],
                 extra=[(4, 8, 33), (4, 9, 33), (4, 16, 46)]),
        16: dict(lst=(0, 1), enemies=[(1, 30)], objs=[(34, (1, c)) for c in range(4, 30)],
                 extra=[(4, 12, 35), (4, 18, 35)]),
        # 17 crates on row 1 put the row-4 crate at c22 in slot 19, which drops the door key (onKey)
        17: dict(lst=(0, 2), enemies=[(2, 30)], objs=[(10, (1, c)) for c in range(4, 21)] + [(10, 22)],
                 extra=[(4, 12, 4), (4, 16, 4)]),
        18: dict(lst=(0, 3), enemies=[(3, 30)], objs=[(9, 10)]),
        # piece 8 floats on row 7: its top, 66 px above the ground, is a high ledge to hang from; a
        # ladder at c13 leads from its top (row 5) down to the ground again
        19: dict(lst=(0, 4), enemies=[(4, 30)], objs=[(8, (7, 10))], down=13),
        20: dict(lst=(0, 1, 4), enemies=[(1, 28), (4, 32)], objs=[(34, 10)]),
        21: dict(lst=(0, 1, 3), enemies=[(1, 28), (3, 32)], objs=[(10, 28)],
                 extra=[(4, 10, 4), (4, 14, 4), (4, 18, 4), (4, 22, 4)]),
        22: dict(lst=(0, 1, 2), enemies=[(1, 28), (2, 32)], objs=[(11, 10)], extra=[(4, 12, 46)]),
        23: dict(lst=(0, 2, 3), enemies=[(2, 28), (3, 32)], objs=[(10, 10)]),
        24: dict(lst=(0, 2, 4), enemies=[(2, 28), (4, 32)], objs=[(9, 10)]),
        25: dict(lst=(0, 3, 4), enemies=[(3, 28), (4, 32)], objs=[(8, 10)]),
    }
    for n, p in plan.items():
        objcodes = []
        for code, _ in p['objs']:
            if code not in objcodes:
                objcodes.append(code)
        st = Stage(n, lst=p['lst'], objects=objcodes or [10])
        st.ladder(4, 8, 4)
        if 'down' in p:
            st.ladder(p['down'], 8, 5, walkway=0)
        item_runs(st, STAGE_ITEMS[n - 1])
        for code, col in p['enemies']:
            st.put(8, col, LIST_TYPE[code])
        for code, pos in p['objs']:
            r, c = pos if isinstance(pos, tuple) else (4, pos)
            st.put(r, c, OBJ_TYPE[code])
        for r, c, code in p.get('extra', []):
            st.put(r, c, code)
        st.put(8, 36, 9)
        st.graphic[8][36] = 3
        S[n] = st
    # 26, 27: boss 5 and its bonus cell 12
    for n in (26, 27):
        st = Stage(n, lst=(0, 5))
        st.put(8, 20, 11)
        st.put(8, 28, 12)
        S[n] = st
    # 28: basic training: hint tiles in order, hostage before x = 520, goal at col 30
    st = Stage(28, lst=(0, 1))
    for i, t in enumerate([15, 16, 17, 18, 19, 20, 21, 22, 23]):
        st.put(8, 5 + 2 * i, t)
    st.put(8, 23, 13)
    st.put(8, 24, 13)
    st.put(8, 27, 123)   # x >= 520: inert there; before x = 520 it pushes the hero back 40 px every time
    for c in (30, 31, 32):
        st.put(2, c, 26)
    st.put(8, 30, 9)
    st.graphic[8][30] = 3
    S[28] = st
    # 29: combat training: one opponent
    st = Stage(29, width=20, lst=(0, 1))
    st.put(8, 8, 5)
    S[29] = st
    # 30: thugs: lanes rows 5 and 10, hero on row 10, ladder col 16
    st = Stage(30, width=20, hero=(3, 10), lst=(0, 1))
    for r, c in [(5, 6), (5, 10), (10, 8), (10, 12)]:
        st.put(r, c, 5)
    st.ladder(16, 10, 5)
    S[30] = st
    # 31: moving walls: only the hero is listed; walls are objects 31/37 (slots 1-2 = 31, 3-10 = 37).
    # Ten walls: they re-enter only at a score that is a multiple of ten, and with no clock here the
    # run ends only when the hero is crushed a third time
    st = Stage(31, width=30, lst=(0,), objects=(31, 37))
    for c in (8, 20):
        st.put(8, c, 31)
    for c in (4, 10, 12, 14, 16, 18, 22, 26):
        st.put(8, c, 37)
    S[31] = st
    # 32: hostages on two lanes (rows 5, 10), 6 thugs, tileTypes[4] = 13 for relocated items
    st = Stage(32, width=20, hero=(3, 10), lst=(0, 1))
    st.fixed_types = [5, 13, 2, 1, 13]
    for r, c in [(5, 4), (10, 6), (5, 14), (10, 14), (5, 16), (10, 16)]:
        st.put(r, c, 5)
    for r in (10, 5):
        st.put(r, 8, 13)
        st.put(r, 9, 13)
    st.ladder(11, 10, 5)
    S[32] = st
    return S


# ----------------------------------------------------------------------------------------- tables
def int_array(vals):
    return struct.pack('>i', len(vals)) + b''.join(struct.pack('>i', v) for v in vals)


def int_matrix(rows):
    out = struct.pack('>i', len(rows))
    for r in rows:
        out += int_array(r)
    return out


def tables(S):
    hero0, hero1, hero2, list0, obj0, obj1 = [], [], [], [], [], []
    for n in range(1, 33):
        st = S[n]
        spawns, o1 = st.counts()
        hero0.append(1 + spawns + len(o1))
        hero1.append(st.hero1)
        hero2.append(st.hero2)
        list0.append(st.list)
        obj0.append(st.object0)
        obj1.append(o1 if o1 else [0])
        st.hero0 = hero0[-1]
        st.obj1 = obj1[-1]
    put('/rsc/dat/hero0.dat', int_array(hero0))
    put('/rsc/dat/hero1.dat', int_array(hero1))
    put('/rsc/dat/hero2.dat', int_array(hero2))
    put('/rsc/dat/min0.dat', int_array([9] * 32))
    put('/rsc/dat/sec0.dat', int_array([59] * 32))
    sn = [0] * 38
    for k, v in {0: 30, 1: 22, 2: 24, 3: 20, 4: 12, 5: 36, 8: 28, 9: 28, 10: 1, 11: 5, 31: 7,
                 34: 9, 37: 7}.items():
        sn[k] = v
    put('/rsc/dat/sprite_num0.dat', int_array(sn))
    put('/rsc/dat/list0.dat', int_matrix(list0))
    put('/rsc/dat/object0.dat', int_matrix(obj0))
    put('/rsc/dat/object1.dat', int_matrix(obj1))
    f0 = [[5] for _ in range(10)] + [[5] * 19, [5] * 6]
    f1 = [[8] * len(r) for r in f0]
    put('/rsc/dat/fight0.dat', int_matrix(f0))
    put('/rsc/dat/fight1.dat', int_matrix(f1))
    hp = [300, 60, 60, 60, 60, 150, 300, 300]
    stat1 = [hp, [0] * 8, [10] * 8, [0] * 8, [0] * 8, [0, 200, 200, 200, 200, 200, 0, 0],
             [30] * 8, hp, [777, 41, 42, 43, 44, 45, 777, 777]]
    put('/rsc/dat/stat1.dat', int_matrix(stat1))
    statn = [hp, [10] * 8, [30] * 8, [0] * 8, [0] * 8, [0] * 8, [0] * 8]
    for t in (2, 3, 4, 5, 30):
        put('/rsc/dat/stat%d.dat' % t, int_matrix(statn))


# ----------------------------------------------------------------------------------------- midi
def vlq(n):
    b = [n & 0x7F]
    n >>= 7
    while n:
        b.insert(0, 0x80 | (n & 0x7F))
        n >>= 7
    return bytes(b)


def midi():
    ev = bytearray()
    ev += vlq(0) + b'\xff\x51\x03' + (500000).to_bytes(3, 'big')   # 120 bpm
    ev += vlq(0) + b'\xc0\x00'
    tune = [60, 64, 67, 72, 67, 64, 60, 55]
    for note in tune:
        ev += vlq(0) + bytes([0x90, note, 90])
        ev += vlq(96) + bytes([0x80, note, 0])
    ev += vlq(0) + b'\xff\x2f\x00'
    data = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev
    put('/rsc/snd/0.mid', data)


def main():
    images()
    sprites()
    S = build_stages()
    tables(S)
    for n in range(1, 33):
        put('/data/map/stage_%d.dat' % n, S[n].encode())
    midi()
    # every generated file must be binary (a NUL byte in its first 8000 bytes)
    for path, _ in written:
        with open(OUT + path, 'rb') as f:
            assert b'\x00' in f.read(8000), path
    print('%d files, %d bytes' % (len(written), sum(s for _, s in written)))
    return S


if __name__ == '__main__':
    main()
