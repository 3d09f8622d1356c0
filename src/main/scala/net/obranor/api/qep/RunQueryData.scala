/*
 * Gathers what running a query needs: the user, network query id, query definition and requested
 * result outputs.
 */
package net.obranor.api.qep

import net.obranor.i2b2.protocol.pm.User
import net.obranor.protocol.query.QueryDefinition

/**
 * Topic id and topic name are separate Options, so either one can be absent without the other.
 */
case class RunQueryData(user: User,
                        networkQueryId: Long,
                        queryDefinition: QueryDefinition,
                        resultOutputs: List[ResultOutput],
                        topicId: Option[String],
                        topicName: Option[String])
