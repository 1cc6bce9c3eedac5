package com.rentebex.dict;

import android.content.SharedPreferences;
import android.graphics.Point;

import com.rentebex.dict.android.application.RootApplication;
import com.rentebex.utils.VoPrefs;
import com.rentebex.vo.BookVo;
import com.rentebex.vo.GlbUserItem;
import com.rentebex.vo.SpecialWordVo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.dict.ThemeState;

/**
 * The application: the logged-in user, the skin, the dictionaries and the reader state, and the
 * start-up hooks that Welcome runs on its background task after copying the data files.
 */
public class MyApplication extends RootApplication {
	/** The logged-in user; gu_id <= 0 is nobody. Never null. */
	public static GlbUserItem currentUser;

	/** The book open in the reader. */
	public BookVo currentBook;
	/** The reader's settings. */
	public ReaderSettings settings;

	private ThemeState skin;
	private final Map<String, SpecialWordVo> specialWordVos = new HashMap<String, SpecialWordVo>();

	@Override
	public void onCreate() {
		super.onCreate();
		currentUser = new GlbUserItem();
		// Welcome reads the skin before the hooks run.
		skin = new ThemeState(preferences);
		settings = new ReaderSettings(preferences);
	}

	public ThemeState getSkin() {
		return skin;
	}

	/** Restores the user that LoginActivity saved. */
	public void initPreferences() {
		VoPrefs.restoreFields("gu_id,gu_type,gu_avatar,gu_login_name,gu_real_name,gu_bcode,gu_mobile,gu_gender,gu_password", currentUser);
	}

	/** Pronunciation: the folders that the downloaded mp3s and voice packs go to. */
	public void initSound() {
		new File(soundDir).mkdirs();
		new File(downVoicesDir).mkdirs();
	}

	/** The key-word data of a book file, one per file, kept while the app runs. */
	public SpecialWordVo getSpecialWordVo(String path) {
		SpecialWordVo vo = specialWordVos.get(path);
		if (vo == null) {
			vo = new SpecialWordVo();
			specialWordVos.put(path, vo);
		}
		return vo;
	}

	// Dictionaries and indexes: opened by initDictionaries().
	private app.dict.DictReader dictReader;
	private app.dict.DictionaryIndex dictionaryIndex;
	private app.dict.WordList wordBook;
	// Side indexes, each over its file in the files dir (search.ByteSearcher gives the format).
	private search.ByteSearcher morphemeIndex, derivedIndex, pieIndex, exampleIndex, exampleSearcher,
			englishDefinitionIndex, etymologyStoryIndex, medicalIndex, chineseSourceIndex, englishSourceIndex,
			synonymIndex, etymOnlineIndex, diglossiaIndex, geFrequencyIndex, cet4Index, cet6Index;
	private search.SentenceIndex sentenceIndex, translationIndex;
	private search.IndexDatabase pictureIndex;

	/** Opens the main dictionary, the roots and the side indexes from the files that Welcome copied or that were downloaded. */
	public void initDictionaries() throws Exception {
		File dir = getFilesDir();
		app.dict.DictData.getInstance().load(new File(dir, "dictb"));
		dictReader = new app.dict.DictReader();
		dictReader.loadSettings(preferences);
		dictReader.loadData();
		new common.DictionaryManager(dictReader);
		dictionaryIndex = new app.dict.DictionaryIndex(new File(dir, "7650CEC5-3175-0BD0-24F1-00EDD24FA7B6"),
				new File(dir, "2350E4AE-4342-5F5E-3FCE-C785CD81B04F"));
		wordBook = new app.dict.WordList(this);
		morphemeIndex = new search.ByteSearcher(new File(dir, "BF9817EC-94A1-FA78-F9F3-EBF7892E95D1"));
		derivedIndex = new search.ByteSearcher(new File(dir, "8F5C2078-E3A7-C47B-4C01-A425C8AD336D"));
		pieIndex = new search.ByteSearcher(new File(dir, "056454D3-1F43-518A-402E-CBCCBE9701B8"));
		exampleIndex = new search.ByteSearcher(new File(dir, "E625532C-82E7-A7CE-FDE6-BE41372DCDC7"));
		translationIndex = new search.SentenceIndex(new File(dir, "6EAAA88D-96E6-E0B2-78ED-FEC134270C32"));
		englishDefinitionIndex = new search.ByteSearcher(new File(dir, "CE977FCC-FC3D-22FF-83D0-2E3852F6A777"));
		etymologyStoryIndex = new search.ByteSearcher(new File(dir, "4D6CA7AA-64A1-3BDB-C5AA-A3158CA8A08A"));
		pictureIndex = new search.IndexDatabase(new File(dir, "687E95AC-7317-14A6-1A2B-005977B9ED12"));
		exampleSearcher = new search.ByteSearcher(new File(dir, "EF5A3B0B-8C17-A1D8-4377-41AFB2A7F3CE"));
		medicalIndex = new search.ByteSearcher(new File(dir, "723AC2FA-8F81-E9DA-0DF5-3BE4C683324C"));
		chineseSourceIndex = new search.ByteSearcher(new File(dir, "3CC2C276-9346-CDBB-8387-AA355D7B1B3A"));
		englishSourceIndex = new search.ByteSearcher(new File(dir, "3A5B2D17-E39A-20AC-E0A5-7DADA2575244"));
		// The libraries that NetLibActivity downloads; absent until then.
		synonymIndex = new search.ByteSearcher(new File(dir, "8EAAA88D-96E6-E0B2-78ED-FEC134270C42"));
		etymOnlineIndex = new search.ByteSearcher(new File(dir, "D8822D57-9E34-B9E4-C35B-85D05284D810"));
		sentenceIndex = new search.SentenceIndex(new File(dir, "7C6A0641-8142-9626-B820-0C2A0CF0670E"));
		diglossiaIndex = new search.ByteSearcher(new File(dir, "9796F9A3-364A-5EAF-41C3-39AB686E1342"));
		geFrequencyIndex = new search.ByteSearcher(new File(dir, "A5B05C61-AF23-A263-B0C1-79B0A1D4B4D8"));
		cet4Index = new search.ByteSearcher(new File(dir, "7AD8677D-4631-FCA3-35F1-84DCFFA1C504"));
		cet6Index = new search.ByteSearcher(new File(dir, "BBFB1744-4A9D-8705-A3A0-0F1C95076588"));
	}

	/**
	 * A side index, or null while its file is absent (or empty) or while its section is closed: the
	 * word page's close dialogs set the preference of the library's code to false, and the
	 * offline-library list (DownLibActivity) turns it on again.
	 */
	private static <T extends search.ByteSearcher> T opened(T index) {
		return opened(index, true);
	}

	/** A downloaded library starts unloaded, as DownLibActivity lists it, until it is loaded there. */
	private static <T extends search.ByteSearcher> T opened(T index, boolean shownByDefault) {
		return index != null && index.count > 0 && preferences.getBoolean(index.name, shownByDefault) ? index : null;
	}

	public app.dict.DictReader getDictReader() {
		return dictReader;
	}

	public app.dict.DictionaryIndex getDictionaryIndex() {
		return dictionaryIndex;
	}

	public app.dict.WordList getWordBook() {
		return wordBook;
	}

	/** Reads the word book's words again from the database (after an import). */
	@SuppressWarnings("unchecked")
	public void reloadWordBook() {
		wordBook.words = new app.db.WordDao(this).getAllWords();
	}

	/** Morpheme split of a word ("in.spect.ion"), keyed by entry id + 1. */
	public search.ByteSearcher getByteSearcher() {
		return opened(morphemeIndex);
	}

	/** Derived words of a word (comma list of 1-based entry ids), keyed by entry id + 1. */
	public search.ByteSearcher getDerivedSearcher() {
		return opened(derivedIndex);
	}

	/** Cognate groups: "id,id+---+title+---+description", keyed by the group id. */
	public search.ByteSearcher getPieSearcher() {
		return opened(pieIndex);
	}

	public search.ByteSearcher getExampleIndex() {
		return opened(exampleIndex);
	}

	public search.SentenceIndex getTranslationIndex() {
		return opened(translationIndex);
	}

	public search.SentenceIndex getSentenceIndex() {
		return opened(sentenceIndex, false);
	}

	public search.ByteSearcher getExampleSearcher() {
		return opened(exampleSearcher);
	}

	public search.ByteSearcher getEnglishDefinitionIndex() {
		return opened(englishDefinitionIndex);
	}

	public search.ByteSearcher getEtymologyStoryIndex() {
		return opened(etymologyStoryIndex);
	}

	/** Medical vocabulary: "word----line<br>line", keyed by entry id + 1. */
	public search.ByteSearcher getMedicalIndex() {
		return opened(medicalIndex);
	}

	public search.ByteSearcher getChineseSourceIndex() {
		return opened(chineseSourceIndex);
	}

	public search.ByteSearcher getEnglishSourceIndex() {
		return opened(englishSourceIndex);
	}

	public search.ByteSearcher getSynonymIndex() {
		return opened(synonymIndex, false);
	}

	public search.ByteSearcher getEtymOnlineIndex() {
		return opened(etymOnlineIndex, false);
	}

	public search.ByteSearcher getDiglossiaIndex() {
		return opened(diglossiaIndex, false);
	}

	public search.ByteSearcher getGeFrequencyIndex() {
		return opened(geFrequencyIndex, false);
	}

	public search.ByteSearcher getCet4Index() {
		return opened(cet4Index, false);
	}

	public search.ByteSearcher getCet6Index() {
		return opened(cet6Index, false);
	}

	/** Headword → comma list whose first item is the picture's path. */
	public search.IndexDatabase getPictureIndex() {
		return opened(pictureIndex);
	}

	// No library file of the app holds these: null, as for an absent index.
	public search.ByteSearcher getNoteIndex() {
		return null;
	}

	public search.ByteSearcher getNoteSearcher() {
		return null;
	}

	public search.ByteSearcher getEnglishNotesIndex() {
		return null;
	}

	public search.ByteSearcher getMedicalTerminologyFinder() {
		return null;
	}

	public search.ByteSearcher getMedicalLanguageFinder() {
		return null;
	}

	// The downloadable libraries themselves, present or not, so that NetLibActivity reloads them after a download.
	public search.ByteSearcher getSearcherOne() {
		return synonymIndex;
	}

	public search.ByteSearcher getSearcherTwo() {
		return chineseSourceIndex;
	}

	public search.ByteSearcher getSearcherThree() {
		return etymOnlineIndex;
	}

	public search.ByteSearcher getSearcherFour() {
		return sentenceIndex;
	}

	public search.ByteSearcher getSearcherFive() {
		return englishSourceIndex;
	}

	public search.ByteSearcher getSearcherSix() {
		return diglossiaIndex;
	}
	// End of dictionaries.

	/** Reader settings, kept in the preferences. */
	public static class ReaderSettings {
		private final SharedPreferences preferences;
		/** Translate mode of the reader (tap a word to translate). */
		public boolean nightMode;
		public int brightness;
		public int fontSize;
		public Point buttonPosition;

		ReaderSettings(SharedPreferences preferences) {
			this.preferences = preferences;
			nightMode = preferences.getBoolean("READER_TRANSLATE", false);
			brightness = preferences.getInt("READER_BRIGHTNESS", 5);
			fontSize = preferences.getInt("READER_FONT_SIZE", 24);
			buttonPosition = new Point(preferences.getInt("READER_MARK_X", 0), preferences.getInt("READER_MARK_Y", 200));
		}

		public void setNightMode(boolean nightMode) {
			this.nightMode = nightMode;
			preferences.edit().putBoolean("READER_TRANSLATE", nightMode).commit();
		}

		public void setBrightness(int brightness) {
			this.brightness = brightness;
			preferences.edit().putInt("READER_BRIGHTNESS", brightness).commit();
		}

		public void setFontSize(int fontSize) {
			this.fontSize = fontSize;
			preferences.edit().putInt("READER_FONT_SIZE", fontSize).commit();
		}

		public void setButtonPosition(int x, int y) {
			buttonPosition.set(x, y);
			preferences.edit().putInt("READER_MARK_X", x).putInt("READER_MARK_Y", y).commit();
		}
	}
}
