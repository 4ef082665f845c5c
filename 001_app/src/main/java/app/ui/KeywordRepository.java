/*
 * Contract for reading and changing keyword lists and their keywords; every operation returns a
 * Flow of Outcome, so callers collect results, and lists and keywords are addressed by string ids.
 */
package app.ui;

import ai.garvozo.feature.keywords.data.KeywordDto;
import ai.garvozo.feature.keywords.data.KeywordListDto;

import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;

public interface KeywordRepository {
    Flow<Outcome<List<KeywordListDto>>> observeKeywordLists();

    Flow<Outcome<KeywordListDto>> createKeywordList(String name);

    Flow<Outcome<KeywordDto>> addKeyword(String listId, String keyword);

    Flow<Outcome<Unit>> deleteKeywordList(String listId);

    Flow<Outcome<Unit>> deleteKeyword(String listId, String keywordId);

    Flow<Outcome<KeywordListDto>> renameKeywordList(String listId, String newName);
}
