/*
 * Plain value type naming a speaker's contribution.
 */
package app.ui

data class TopicContributor(val speakerId: Int, val name: String, val contribution: String)
