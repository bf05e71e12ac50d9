#!/usr/bin/env python3
"""Writes the app's placeholder art: one solid shape per image, as a small PNG.

usage: placeholder_png.py OUT.png SIZE RRGGBB [circle|square|arrow]
"""
import struct
import sys
import zlib

out, size, colour = sys.argv[1], int(sys.argv[2]), sys.argv[3]
shape = sys.argv[4] if len(sys.argv) > 4 else 'circle'
r, g, b = (int(colour[i:i + 2], 16) for i in (0, 2, 4))


def inside(x, y):
    c = (size - 1) / 2
    if shape == 'square':
        return True
    if shape == 'arrow':  # a left-pointing triangle
        return x >= size * 0.2 and abs(y - c) <= (x - size * 0.2) * 0.6
    return (x - c) ** 2 + (y - c) ** 2 <= (size / 2 - 1) ** 2


rows = b''.join(b'\0' + b''.join(struct.pack('4B', r, g, b, 255) if inside(x, y) else b'\0\0\0\0'
                                 for x in range(size)) for y in range(size))


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


with open(out, 'wb') as f:
    f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))
