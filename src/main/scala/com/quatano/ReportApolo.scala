/*
 * Daily Spark job that writes two Hive reports: one of service lines and one of clients, for a
 * date given as the only argument or else today. The client report runs the lines query wrapped
 * between the client head and tail fragments. The lines report runs the lines query by itself.
 * Each result keeps only rows flagged as modified, drops that flag and adds a day column.
 */
package com.quatano

import java.time.LocalDateTime

import org.apache.log4j.Logger
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.functions._
import com.quatano.model.QueriesApolo
import com.typesafe.config.ConfigFactory

object ReportApolo {
  def main(args : Array[String]) {

    val logger: Logger = Logger.getLogger(this.getClass.getName)
    val conf = ConfigFactory.load("app.conf")
    val database = conf.getString("db.name")
    // Any argument must be in yyyy-MM-dd form, because getLinesQuery parses it with that pattern.
    // LocalDate.toString yields the same form.
    val today = if (args.length == 1) args(0) else LocalDateTime.now.toLocalDate.toString

    val spark = SparkSession.builder.appName("REPORT APOLO CLIENTES Y LINEAS").config("hive.exec.dynamic.partition", "true").config("hive.exec.dynamic.partition.mode", "nonstrict").enableHiveSupport().getOrCreate()

    logger.info("Starting process...")

    // The queries name their tables without a database prefix, so this USE must run before them.
    spark.sql(s"USE ${database}")

    val lq = QueriesApolo.getLinesQuery(today)
    val ch = QueriesApolo.cliheadquery
    val ct = QueriesApolo.clitailquery

    // Here the lines query becomes subquery z of the client aggregation, so a client's modified
    // flag is the maximum of its lines' flags.
    val apoloClientesDF = spark.sql(ch + lq + ct)
      .filter(col("modified") === 1)
      .drop("modified")
      .withColumn("day", lit(today))

    apoloClientesDF
      .repartition(1)
      .write
      .mode("overwrite")
      .insertInto(s"${database}.report_apolo_clientes")

    val apoloLinesDF = spark.sql(lq)
      .filter(col("modified") === 1)
      .drop("modified")
      .withColumn("day", lit(today))

    apoloLinesDF
      .repartition(1)
      .write
      .mode("overwrite")
      .insertInto(s"${database}.report_apolo_lineas")

    logger.info("Process finished...")
    spark.stop()
  }
}
