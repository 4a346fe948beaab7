#!/usr/bin/env python3
"""Stand-in for the subtitle web service (the OpenSubtitles XML-RPC API) that
app.subtitle.SubtitleHttpClient talks to: LogIn, SearchSubtitles and LogOut over HTTP on this
machine, with the XML-RPC protocol of Python's own xmlrpc.server.

It searches a folder of .srt files. A keyword search finds the files whose name holds every word
of the query; a hash search finds the other files of the folder (the videos) whose hash (the size
plus the 64-bit sums of the first and last 64 KiB, as the app computes it) and size match, and
offers the .srt files named after them ("movie.mp4": "movie.srt", "movie.fr.srt"). A file's
language is the code before ".srt" (ISO 639-1 or -2, from the app's assets/language_v1.db),
English when there is none. Each result is downloaded from this server as gzip data.

    python3 stubs/subtitle_server.py FOLDER [PORT]

prints the URL to give the app in the system property subtitle.xmlrpc.url.
"""
import gzip
import os
import sqlite3
import struct
import sys
import urllib.parse
import uuid
import zlib
from xmlrpc.server import SimpleXMLRPCRequestHandler, SimpleXMLRPCServer

HASH_CHUNK = 64 * 1024
LANGUAGE_DB = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'language_v1.db')


def movie_hash(path):
    size = os.path.getsize(path)
    total = size
    with open(path, 'rb') as f:
        for offset in (0, max(0, size - HASH_CHUNK)):
            f.seek(offset)
            chunk = f.read(min(HASH_CHUNK, size))
            count = len(chunk) // 8
            total += sum(struct.unpack('<%dQ' % count, chunk[:count * 8]))
    return '%016x' % (total & 0xFFFFFFFFFFFFFFFF)


def words(text):
    return ''.join(c if c.isalnum() else ' ' for c in text.lower()).split()


class SubtitleService:
    def __init__(self, folder, base_url):
        self.folder = os.path.abspath(folder)
        self.base_url = base_url
        self.tokens = set()
        with sqlite3.connect(LANGUAGE_DB) as db:
            self.languages = db.execute('select iso1, iso2, iso2_1, language_english from language').fetchall()

    def LogIn(self, user, password, language, user_agent):
        token = uuid.uuid4().hex
        self.tokens.add(token)
        return {'status': '200 OK', 'token': token}

    def LogOut(self, token):
        self.tokens.discard(token)
        return {'status': '200 OK'}

    def SearchSubtitles(self, token, criteria, *limit):
        if token not in self.tokens:
            return {'status': '401 Unauthorized'}
        data = []
        for criterion in criteria:
            wanted = {c for c in criterion.get('sublanguageid', '').lower().split(',') if c and c != 'all'}
            for path in self.find(criterion):
                language = self.language(path)
                if not wanted or wanted & set(language[:3]):
                    data.append(self.entry(path, language))
        return {'status': '200 OK', 'data': data}

    def files(self):
        for root, _, names in os.walk(self.folder):
            for name in sorted(names):
                yield os.path.join(root, name)

    def find(self, criterion):
        if criterion.get('moviehash'):
            movies = [os.path.splitext(p)[0] + '.' for p in self.files() if not p.lower().endswith('.srt')
                      and str(os.path.getsize(p)) == str(criterion.get('moviebytesize'))
                      and movie_hash(p) == criterion['moviehash']]
            return [p for p in self.files() if p.lower().endswith('.srt') and any(p.startswith(m) for m in movies)]
        query = words(criterion.get('query', ''))
        return [p for p in self.files() if p.lower().endswith('.srt') and query
                and all(w in words(os.path.basename(p)) for w in query)]

    def language(self, path):
        code = os.path.splitext(os.path.splitext(os.path.basename(path))[0])[1][1:].lower()
        for row in self.languages:
            if code in row[:3]:
                return row
        return next(row for row in self.languages if row[0] == 'en')

    def entry(self, path, language):
        relative = os.path.relpath(path, self.folder)
        with open(path, 'rb') as f:
            body = f.read()
        try:
            body.decode('utf-8')
            encoding = 'UTF-8'
        except UnicodeDecodeError:
            encoding = 'CP1252'
        return {'IDSubtitleFile': str(zlib.crc32(relative.encode())), 'SubFileName': os.path.basename(path),
                'SubEncoding': encoding, 'SubFormat': 'srt', 'ISO639': language[0], 'SubLanguageID': language[2],
                'LanguageName': language[3], 'SubSize': str(len(body)),
                'SubDownloadLink': self.base_url + '/download/' + urllib.parse.quote(relative) + '.gz'}


class Handler(SimpleXMLRPCRequestHandler):
    rpc_paths = ('/xml-rpc',)

    def do_GET(self):
        folder = self.server.service.folder
        relative = urllib.parse.unquote(self.path[len('/download/'):-len('.gz')])
        path = os.path.abspath(os.path.join(folder, relative))
        if not self.path.startswith('/download/') or not path.startswith(folder + os.sep) or not os.path.isfile(path):
            self.send_error(404)
            return
        with open(path, 'rb') as f:
            body = gzip.compress(f.read())
        self.send_response(200)
        self.send_header('Content-Type', 'application/x-gzip')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    server = SimpleXMLRPCServer(('127.0.0.1', int(sys.argv[2]) if len(sys.argv) > 2 else 0), Handler,
                                logRequests=False)
    base_url = 'http://127.0.0.1:%d' % server.server_address[1]
    server.service = SubtitleService(sys.argv[1], base_url)
    for method in (server.service.LogIn, server.service.SearchSubtitles, server.service.LogOut):
        server.register_function(method)
    print(base_url + '/xml-rpc', flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
