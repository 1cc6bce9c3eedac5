#!/usr/bin/env python3
"""Writes the bundled dictionary data (small and made up) into src/main/assets:
b (the main dictionary, app.dict.DictData), the roots (app.dict.DictionaryIndex) and the side
indexes (search.ByteSearcher: "key TAB record" lines, sorted by key bytes). Run from the root."""
import os

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')
CET4, CET6, KY, GRE, TOEFL, IELTS, GK, TEM4, TEM8 = 0x10, 0x8, 0x20, 0x40, 0x80, 0x100, 0x200, 0x4, 0x2

# English words: word, exam lists, UK and US phonetics, meaning lines (<hr> starts the extended part).
WORDS = [
    ('apple', CET4 | GK, 'ˈæpl', 'ˈæpəl', 'n. 苹果\n<hr>an apple a day 一天一个苹果'),
    ('apply', CET4 | GK | KY, 'əˈplaɪ', 'əˈplaɪ', 'v. 申请；应用'),
    ('application', CET4 | CET6 | KY, 'ˌæplɪˈkeɪʃn', 'ˌæpləˈkeɪʃən', 'n. 申请；应用程序'),
    ('bake', CET4, 'beɪk', 'beɪk', 'v. 烘烤'),
    ('big', GK, 'bɪɡ', 'bɪɡ', 'adj. 大的'),
    ('book', GK, 'bʊk', 'bʊk', 'n. 书\nv. 预订'),
    ('box', GK, 'bɒks', 'bɑːks', 'n. 盒子'),
    ('cardiology', 0, 'ˌkɑːdiˈɒlədʒi', 'ˌkɑːrdiˈɑːlədʒi', 'n. 心脏病学<<cardi 心脏 + ology 学科>>'),
    ('city', CET4 | GK, 'ˈsɪti', 'ˈsɪti', 'n. 城市'),
    ('construct', CET4 | CET6 | KY | TOEFL, 'kənˈstrʌkt', 'kənˈstrʌkt', 'v. 建造；构造<<con 共同 + struct 建造>>'),
    ('construction', CET4 | KY | IELTS, 'kənˈstrʌkʃn', 'kənˈstrʌkʃən', 'n. 建设；结构'),
    ('contradict', CET6 | KY | GRE, 'ˌkɒntrəˈdɪkt', 'ˌkɑːntrəˈdɪkt', 'v. 反驳；与……矛盾<<contra 反 + dict 说>>'),
    ('describe', CET4 | GK | TEM4, 'dɪˈskraɪb', 'dɪˈskraɪb', 'v. 描述<<de 向下 + scrib 写>>'),
    ('dictionary', CET4 | GK, 'ˈdɪkʃənri', 'ˈdɪkʃəneri', 'n. 词典<<dict 说 + ion + ary 物>>'),
    ('easy', GK, 'ˈiːzi', 'ˈiːzi', 'adj. 容易的'),
    ('export', CET4 | CET6 | TOEFL, 'ɪkˈspɔːt', 'ɪkˈspɔːrt', 'v. 出口\nn. 出口商品<<ex 向外 + port 拿>>'),
    ('gentle', CET4 | IELTS, 'ˈdʒentl', 'ˈdʒentəl', 'adj. 温和的'),
    ('happy', GK, 'ˈhæpi', 'ˈhæpi', 'adj. 快乐的'),
    ('import', CET4 | CET6 | TOEFL | IELTS, 'ɪmˈpɔːt', 'ɪmˈpɔːrt', 'v. 进口\nn. 进口商品<<im 向内 + port 拿>>'),
    ('inject', CET6 | GRE, 'ɪnˈdʒekt', 'ɪnˈdʒekt', 'v. 注射<<in 向内 + ject 扔>>'),
    ('inspect', CET4 | CET6 | KY | TOEFL | TEM4, 'ɪnˈspekt', 'ɪnˈspekt', 'v. 检查；视察<<in 向内 + spect 看>>'),
    ('inspection', CET6 | KY | IELTS, 'ɪnˈspekʃn', 'ɪnˈspekʃən', 'n. 检查；视察'),
    ('inspector', CET6 | TEM8, 'ɪnˈspektə(r)', 'ɪnˈspektər', 'n. 检查员'),
    ('instruct', CET6 | KY | GRE, 'ɪnˈstrʌkt', 'ɪnˈstrʌkt', 'v. 指导；命令<<in 向内 + struct 建造>>'),
    ('make', GK, 'meɪk', 'meɪk', 'v. 做；制造'),
    ('oxide', GRE | TOEFL, 'ˈɒksaɪd', 'ˈɑːksaɪd', 'n. 氧化物<<ox 氧>>'),
    ('portable', CET6 | TOEFL | IELTS, 'ˈpɔːtəbl', 'ˈpɔːrtəbəl', 'adj. 便携的<<port 拿 + able 能……的>>'),
    ('predict', CET4 | KY | IELTS | GK, 'prɪˈdɪkt', 'prɪˈdɪkt', 'v. 预言；预测<<pre 预先 + dict 说>>'),
    ('prediction', CET6 | KY, 'prɪˈdɪkʃn', 'prɪˈdɪkʃən', 'n. 预言；预测'),
    ('project', CET4 | KY | GK, 'ˈprɒdʒekt', 'ˈprɑːdʒekt', 'n. 项目\nv. 投射<<pro 向前 + ject 扔>>'),
    ('prospect', CET6 | KY | GRE | TEM8, 'ˈprɒspekt', 'ˈprɑːspekt', 'n. 前景；可能性<<pro 向前 + spect 看>>'),
    ('reject', CET4 | CET6 | KY, 'rɪˈdʒekt', 'rɪˈdʒekt', 'v. 拒绝<<re 回 + ject 扔>>'),
    ('report', CET4 | GK, 'rɪˈpɔːt', 'rɪˈpɔːrt', 'n. 报告\nv. 报道<<re 回 + port 拿>>'),
    ('reporter', CET4 | GK, 'rɪˈpɔːtə(r)', 'rɪˈpɔːrtər', 'n. 记者'),
    ('respect', CET4 | GK | TEM4, 'rɪˈspekt', 'rɪˈspekt', 'v. 尊重\nn. 敬意<<re 回 + spect 看>>'),
    ('run', GK, 'rʌn', 'rʌn', 'v. 跑；运行'),
    ('spectacle', CET6 | GRE | TOEFL, 'ˈspektəkl', 'ˈspektəkəl', 'n. 奇观；场面<<spect 看>>'),
    ('spectator', CET6 | TOEFL | IELTS, 'spekˈteɪtə(r)', 'ˈspekteɪtər', 'n. 观众<<spect 看 + or 人>>'),
    ('stop', GK, 'stɒp', 'stɑːp', 'v. 停止'),
    ('structure', CET4 | KY | IELTS | TOEFL, 'ˈstrʌktʃə(r)', 'ˈstrʌktʃər', 'n. 结构<<struct 建造 + ure 名词>>'),
    ('study', CET4 | GK, 'ˈstʌdi', 'ˈstʌdi', 'v. 学习\nn. 研究'),
    ('subscribe', CET6 | TOEFL | GRE, 'səbˈskraɪb', 'səbˈskraɪb', 'v. 订阅<<sub 在下 + scrib 写>>'),
    ('transport', CET4 | KY | IELTS, 'ˈtrænspɔːt', 'ˈtrænspɔːrt', 'n. 运输\nv. 运送<<trans 越过 + port 拿>>'),
    ('try', GK, 'traɪ', 'traɪ', 'v. 尝试'),
    ('visible', CET6 | KY | TOEFL, 'ˈvɪzəbl', 'ˈvɪzəbəl', 'adj. 可见的<<vis 看 + ible 能……的>>'),
    ('vision', CET4 | CET6 | IELTS, 'ˈvɪʒn', 'ˈvɪʒən', 'n. 视力；远见<<vis 看 + ion 名词>>'),
    ('wolf', GK, 'wʊlf', 'wʊlf', 'n. 狼'),
    ('zebra', 0, 'ˈzebrə', 'ˈziːbrə', 'n. 斑马'),
]
PHRASES = [('give up', 'v. 放弃'), ('look after', 'v. 照顾'), ('take off', 'v. 起飞；脱下')]
SPECIAL = [('photosynthesis', 'n. 光合作用')]
CHINESE = [('苹果', 'apple'), ('申请', 'apply\napplication'), ('检查', 'inspect\ninspection')]
LEVELS = [(5, 'bonjour', 'int. 你好'), (5, 'maison', 'n. 房子'), (5, 'merci', 'int. 谢谢'),
          (6, 'casa', 'n. 房子'), (6, 'gracias', 'int. 谢谢'), (6, 'hola', 'int. 你好'),
          (7, 'danke', 'int. 谢谢'), (7, 'hallo', 'int. 你好'), (7, 'haus', 'n. 房子')]

# Bit 0x1: the word has a sound file on the server (the dictionary tab then offers 发音).
SOUND = {'apple', 'apply', 'book', 'city', 'easy', 'happy', 'inspect', 'make', 'report', 'respect', 'run',
         'spectacle', 'study', 'zebra'}
entries = [(w, 0, f | (w in SOUND), '英[%s]美[%s]%s' % (uk, us, m)) for w, f, uk, us, m in WORDS]
entries += [(w, 3, 0, m) for w, m in PHRASES] + [(w, 1, 0, m) for w, m in SPECIAL]
entries += [(w, 4, 0, m) for w, m in CHINESE]
entries.sort(key=lambda e: e[0].encode())
entries += sorted([(w, t, 0, m) for t, w, m in LEVELS], key=lambda e: (e[1], e[0].encode()))
# srcwid: a stable id of each word, unlike the entry id (its line).
src = {w: 1000 + 7 * i for i, w in enumerate(sorted(e[0] for e in entries))}
ID = {e[0]: i for i, e in enumerate(entries)}

head, body = b'', b''
for w, t, f, m in entries:
    data = bytes(c ^ 0x24 for c in m.encode())
    head += ('%d\t%d\t%x\t%s\t%d\n' % (src[w], t, f, w, len(data))).encode()
    body += data
os.makedirs(OUT, exist_ok=True)
open(os.path.join(OUT, 'b'), 'wb').write(head + b'\n' + body)

# Roots: word, type (1 suffix, 2 root, 3 prefix), language, specialtype, pie source, synonyms, meaning.
ETYMAS = [
    ('able', 1, 1, 0, 0, '', '形容词后缀，能……的'), ('ary', 1, 1, 0, 0, '', '名词后缀，物、地点'),
    ('cardi', 2, 1, 1, 0, '', '心脏'), ('chant', 2, 2, 0, 0, '', '唱（法语）'),
    ('con', 3, 1, 0, 0, '', '共同，一起'), ('contra', 3, 1, 0, 0, '', '反对，相反'),
    ('de', 3, 1, 0, 0, '', '向下，去掉'), ('dict', 2, 1, 0, 0, '', '说，言'),
    ('ex', 3, 1, 0, 0, '', '向外'), ('ible', 1, 1, 0, 0, '', '形容词后缀，能……的'),
    ('im', 3, 1, 0, 0, '', '向内（b、m、p 前）'), ('in', 3, 1, 0, 0, '', '向内，进入'),
    ('ion', 1, 1, 0, 0, '', '名词后缀，行为、结果'), ('ject', 2, 1, 0, 0, '', '扔，投'),
    ('or', 1, 1, 0, 0, '', '名词后缀，人'), ('ox', 2, 1, 2, 0, '', '氧'),
    ('port', 2, 1, 0, 3, '', '拿，运'), ('pre', 3, 1, 0, 0, '', '预先，在前'),
    ('pro', 3, 1, 0, 0, '', '向前'), ('re', 3, 1, 0, 0, '', '回，再'),
    ('scrib', 2, 1, 0, 0, '', '写'), ('spect', 2, 1, 0, 2, '4', '看'),
    ('struct', 2, 1, 0, 0, '', '建造'), ('sub', 3, 1, 0, 0, '', '在下'),
    ('trans', 3, 1, 0, 0, '', '越过，转移'), ('ure', 1, 1, 0, 0, '', '名词后缀，行为、结果'),
    ('vis', 2, 1, 0, 0, '4', '看'),
]
ETYMAS.sort(key=lambda e: e[0].encode())
EID = {e[0]: i + 1 for i, e in enumerate(ETYMAS)}
with open(os.path.join(OUT, '7650CEC5-3175-0BD0-24F1-00EDD24FA7B6'), 'w') as out:
    for i, (w, t, lang, special, pie, syn, m) in enumerate(ETYMAS):
        out.write('%d\t%d\t%d\t%d\t%d\t%s\t%s\t%s\n' % (500 + 3 * i, t, lang, special, pie, syn, w, m))

# Morpheme splits; a part that is a root gets the relation (root id, 11 + its place).
SPLITS = {
    'cardiology': 'cardi.ology', 'construct': 'con.struct', 'contradict': 'contra.dict', 'describe': 'de.scrib.e',
    'dictionary': 'dict.ion.ary', 'export': 'ex.port', 'import': 'im.port', 'inject': 'in.ject',
    'inspect': 'in.spect', 'instruct': 'in.struct', 'oxide': 'ox.ide', 'portable': 'port.able',
    'predict': 'pre.dict', 'project': 'pro.ject', 'prospect': 'pro.spect', 'reject': 're.ject',
    'report': 're.port', 'respect': 're.spect', 'spectacle': 'spect.acle', 'spectator': 'spect.at.or',
    'structure': 'struct.ure', 'subscribe': 'sub.scrib.e', 'transport': 'trans.port', 'visible': 'vis.ible',
    'vision': 'vis.ion',
}
# Derived words: the word they come from (an id above 10000 in the relations) and their own suffix.
DERIVED = {'inspection': ('inspect', 'ion'), 'inspector': ('inspect', 'or'), 'construction': ('construct', 'ion'),
           'prediction': ('predict', 'ion'), 'reporter': ('report', None)}
relations = {}
for w, split in SPLITS.items():
    relations[ID[w] + 1] = ['%d:%d' % (EID[p], 11 + i) for i, p in enumerate(split.split('.')) if p in EID]
for w, (base, suffix) in DERIVED.items():
    relations[ID[w] + 1] = ['%d:0' % (ID[base] + 12589)] + (['%d:0' % EID[suffix]] if suffix else [])
with open(os.path.join(OUT, '2350E4AE-4342-5F5E-3FCE-C785CD81B04F'), 'w') as out:
    for key in sorted(relations):
        out.write('%d\t%s\n' % (key, ','.join(relations[key])))


def index(name, records):
    lines = sorted((k.encode(), v.replace('\n', '\r').encode()) for k, v in records)
    open(os.path.join(OUT, name), 'wb').write(b''.join(k + b'\t' + v + b'\n' for k, v in lines))


def key(word):
    return '%06d' % (ID[word] + 1)


index('BF9817EC-94A1-FA78-F9F3-EBF7892E95D1', [(key(w), s) for w, s in SPLITS.items()] +
      [(key(w), base + '.' + w[len(base):]) for w, (base, suffix) in DERIVED.items()])
index('8F5C2078-E3A7-C47B-4C01-A425C8AD336D', [
    (key(b), ','.join(str(ID[w] + 1) for w in sorted(DERIVED) if DERIVED[w][0] == b))
    for b in sorted(set(d[0] for d in DERIVED.values()))])
index('056454D3-1F43-518A-402E-CBCCBE9701B8', [
    ('000002', '%d,%d,%d+---+spect / spic+---+同源词：都来自表示“看”的词根。' % (
        EID['spect'], ID['spectacle'] + 12589, ID['inspect'] + 12589)),
    ('000003', '%d,%d+---+port+---+同源词：都来自表示“拿、运”的词根。' % (EID['port'], ID['portable'] + 12589)),
    ('000004', '%d,%d+---+看+---+同义词根：spect 与 vis 都表示“看”。' % (EID['spect'], EID['vis']))])
SENTENCES = {
    'apple': 'She ate an {apple} after lunch.\n她午饭后吃了一个{苹果}。',
    'inspect': 'They {inspect} the bridge every year.\n他们每年{检查}这座桥。\n'
               'The officer came to {inspect} the school.\n官员来{视察}学校。',
    'predict': 'Nobody can {predict} the weather next month.\n没人能{预测}下个月的天气。',
    'respect': 'We {respect} our teachers.\n我们{尊重}老师。',
}
index('E625532C-82E7-A7CE-FDE6-BE41372DCDC7', SENTENCES.items())
index('6EAAA88D-96E6-E0B2-78ED-FEC134270C32', [
    ('inspect', 'Please {inspect} the tickets.\n请{检查}车票。'),
    ('inspect', 'He will {inspect} the work tomorrow.\n他明天会{检查}这项工作。'),
    ('report', 'She wrote a {report} on the trip.\n她写了一份关于旅行的{报告}。')])
index('CE977FCC-FC3D-22FF-83D0-2E3852F6A777', [
    ('inspect', 'to look at something closely to check it'),
    ('predict', 'to say that something will happen before it does')])
index('4D6CA7AA-64A1-3BDB-C5AA-A3158CA8A08A', [
    ('spectator', '<p>A spectator is someone who <b>looks</b> on: the root spect means to look.</p>')])
index('687E95AC-7317-14A6-1A2B-005977B9ED12', [
    ('apple', '/pic/apple.png,apple'), ('zebra', '/pic/zebra.png,zebra')])
index('EF5A3B0B-8C17-A1D8-4377-41AFB2A7F3CE', [
    ('transport', 'Public transport is cheap here.<br>这里的公共交通很便宜。')])
index('723AC2FA-8F81-E9DA-0DF5-3BE4C683324C', [
    (key('cardiology'), 'cardiology----n. 心脏病学<br>the study of the heart<br>心脏病学研究心脏及其疾病'),
    (key('inject'), 'inject----v. 注射<br>to put a drug into the body<br>把药物注入体内')])
index('3CC2C276-9346-CDBB-8387-AA355D7B1B3A', [
    ('inspect', '<p>in（向内）+ spect（看）：向里面看，即检查。</p>'),
    ('respect', '<p>re（回）+ spect（看）：回头看，引申为尊重。</p>')])
index('3A5B2D17-E39A-20AC-E0A5-7DADA2575244', [
    ('import', 'from "im" (in) and "port" (carry): to carry in'),
    ('inspect', 'from "in" (into) and "spect" (look): to look into')])
