/*
 * Consumes one Kafka topic on a background thread and, for each record received, pauses the
 * pipeline, sends a SYSTEM request with id 122 to "continue-clearing", waits for that send, then
 * resumes the pipeline. The constructor creates and subscribes the consumer, but nothing is read
 * until start() is called. From then on, only the polling thread uses the consumer, and it closes
 * the consumer when the loop ends.
 */
package ru.tordenor.clearing.tester.service.kafka;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.KafkaTemplate;

import ru.tordenor.clearing.tester.enums.ActionType;
import ru.tordenor.clearing.tester.models.xml.BaseRequest;
import ru.tordenor.clearing.tester.models.xml.CommonIdRequest;
import ru.tordenor.clearing.tester.service.PipelineManager;

public class SimpleKafkaConsumer {
  private final Consumer<String, Object> consumer;
  private final PipelineManager pipelineManager;
  private final KafkaTemplate<String, Object> kafkaTemplate;

  public SimpleKafkaConsumer(
      String topic,
      ConsumerFactory<String, Object> consumerFactory,
      PipelineManager pipelineManager,
      KafkaTemplate<String, Object> kafkaTemplate) {
    this.pipelineManager = pipelineManager;
    this.kafkaTemplate = kafkaTemplate;
    // Each instance gets its own consumer from the factory, and subscribing here lets the first
    // poll in start() join the topic.
    this.consumer = consumerFactory.createConsumer();
    consumer.subscribe(Collections.singletonList(topic));
  }

  public void start() {
    Thread thread =
        new Thread(
            () -> {
              try {
                while (!Thread.currentThread().isInterrupted()) {
                  // An idle poll returns after at most one second, so the interrupt flag is
                  // rechecked regularly.
                  ConsumerRecords<String, Object> records = consumer.poll(Duration.ofMillis(1000));
                  for (ConsumerRecord<String, Object> record : records) {
                    System.out.println("Received: " + record.value());
                    // Records are handled one at a time on this thread, so the next record waits
                    // for the previous send.
                    handleMessage(record.value());
                  }
                }
              } finally {
                // Closing in finally releases the consumer even when poll or handleMessage throws.
                consumer.close();
              }
            });
    // The loop runs until the thread is interrupted; daemon status lets the JVM stop anyway.
    thread.setDaemon(true);
    thread.start();
  }

  private void handleMessage(Object message) {
    // The record's content is not used. Every message triggers the same request, and the finally
    // below resumes the pipeline on every path.
    pipelineManager.pause();

    CommonIdRequest commonIdRequest = new CommonIdRequest();
    commonIdRequest.setId(122L);
    BaseRequest<CommonIdRequest> request = new BaseRequest<>();
    request.setActionType(ActionType.SYSTEM);
    request.setRequestPayload(commonIdRequest);

    try {
      // get() blocks until the send completes, so resume follows it; a failed send is reported
      // and polling goes on, while an interrupt ends the polling loop.
      kafkaTemplate.send("continue-clearing", request).get();
    } catch (InterruptedException e) {
      // Catching the exception clears the interrupt flag, so it is set again for the while
      // condition to read.
      Thread.currentThread().interrupt();
    } catch (ExecutionException e) {
      System.err.println("Failed to send continue message: " + e.getCause());
    } finally {
      pipelineManager.resume();
    }
  }
}
