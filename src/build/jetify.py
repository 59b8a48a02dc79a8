#!/usr/bin/env python3
"""jetify.py CLASSES_DIR FILE...: rewrites references to the old Android support library in the given
class files (relative to CLASSES_DIR) to their androidx names, as AGP's jetifier does for an app build.
Only the constant pool's UTF-8 entries change (class names, descriptors, signatures)."""
import struct, sys

MAP = [  # longest prefixes first
    ('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
    ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
    ('android/support/v4/content/', 'androidx/core/content/'),
    ('android/support/v4/view/', 'androidx/core/view/'),
    ('android/support/annotation/', 'androidx/annotation/'),
]
SIZES = {7: 2, 8: 2, 16: 2, 19: 2, 20: 2, 3: 4, 4: 4, 5: 8, 6: 8, 9: 4, 10: 4, 11: 4, 12: 4, 17: 4, 18: 4, 15: 3}

def rewrite(data):
    out = bytearray(data[:10]); count = struct.unpack('>H', data[8:10])[0]; i = 10; k = 1
    while k < count:
        tag = data[i]
        if tag == 1:
            n = struct.unpack('>H', data[i + 1:i + 3])[0]; s = data[i + 3:i + 3 + n].decode('utf-8', 'surrogatepass')
            for old, new in MAP:
                s = s.replace(old, new)
            b = s.encode('utf-8', 'surrogatepass'); out += bytes([1]) + struct.pack('>H', len(b)) + b; i += 3 + n
        else:
            size = SIZES[tag]; out += data[i:i + 1 + size]; i += 1 + size
            if tag in (5, 6):
                k += 1
        k += 1
    return bytes(out + data[i:])

base = sys.argv[1]
for f in sys.argv[2:]:
    p = base + '/' + f
    data = open(p, 'rb').read()
    if b'android/support/' in data:
        open(p, 'wb').write(rewrite(data))
