package app.ui

/**
 * One line per entry whose key is a numeric speaker id. Id -1 gets [unknownSpeakerLabel]; other ids get
 * their name from [speakerNames], else [speakerLabelFormat] formatted with the id.
 */
fun buildLabelEntries(
    textBySpeakerKey: Map<String, String>,
    speakerNames: Map<Int, String>,
    unknownSpeakerLabel: String,
    speakerLabelFormat: String,
): List<SpeakerLine> =
    buildList {
        // Entries with non-numeric keys are dropped, so the result can be shorter than the input.
        // Order follows the map's iteration order.
        textBySpeakerKey.mapNotNull { (key, value) ->
            val id = key.toIntOrNull() ?: return@mapNotNull null

            SpeakerLine(
                id = id,
                label =
                    when (id) {
                        -1 -> unknownSpeakerLabel
                        else -> speakerNames[id] ?: speakerLabelFormat.format(id)
                    },
                text = replaceSpeakerTags(value, speakerNames, speakerLabelFormat),
            )
        }
        .forEach(::add)
    }

/**
 * Entries whose key is not an integer are dropped. If two keys parse to the same id, such as "1"
 * and "01", the later entry wins.
 */
fun Map<String, String>.toIntKeyedMap(): Map<Int, String> =
    // Convert the keys but retain the same values
    mapNotNull { (key, value) -> key.toIntOrNull()?.let { id -> id to value } }
        .toMap()

/** Resolve a speaker name to a stable id: by local map, else infer from its "Speaker N" formatting, else the fallback. */
fun resolveSpeakerId(questionedSpeaker: String, nameToId: Map<String, Int>, inlineRawId: Int): Int =
    nameToId[questionedSpeaker]
        ?: questionedSpeaker.removePrefix("Speaker ").toIntOrNull()
        ?: inlineRawId
