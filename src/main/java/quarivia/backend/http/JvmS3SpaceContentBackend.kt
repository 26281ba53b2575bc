/*
 * Stores and loads space content as objects in an S3-compatible store. The client is built lazily
 * on the first put or get, from credentials that AwsCredentialsService fetches. That same step
 * records the bucket name, so every request must go through client() before bucket is read.
 */
package quarivia.backend.http

import java.net.URI
import quarivia.backend.aws.AwsCredentialsService
import quarivia.core.space.content.SpaceContentBackend
import software.amazon.awssdk.auth.credentials.*
import software.amazon.awssdk.core.sync.RequestBody
import software.amazon.awssdk.regions.Region
import software.amazon.awssdk.services.s3.*

class JvmS3SpaceContentBackend(
    private val awsCredentialsService: AwsCredentialsService
) : SpaceContentBackend {
    private var client: S3Client? = null
    // Assigned only inside client(). Reading it before the first client() call throws.
    private lateinit var bucket: String

    private suspend fun client(): S3Client = client ?: awsCredentialsService.getCredentials().let {
        bucket = it.bucket
        S3Client.builder()
            .endpointOverride(URI.create(it.endpoint))
            .region(Region.of(it.region))
            .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(it.accessKeyId, it.secretAccessKey)))
            // Chunked encoding off: s3rver would keep the chunk signatures in the content.
            .serviceConfiguration(S3Configuration.builder().pathStyleAccessEnabled(true).chunkedEncodingEnabled(false).build())
            .build()
    }.also { client = it }

    override suspend fun put(key: String, data: ByteArray) {
        // client() is evaluated before putObject runs the request lambda, so bucket is already set
        // when the lambda reads it.
        client().putObject({ it.bucket(bucket).key(key) }, RequestBody.fromBytes(data))
    }

    override suspend fun get(key: String): ByteArray = client().getObjectAsBytes { it.bucket(bucket).key(key) }.asByteArray()
}
