// Stand-in for Spark's spark-sql command line (spark-hive-thriftserver is not served): runs each
// ;-separated statement of -e SQL and -f FILE, in --database DB, on a Hive-enabled SparkSession and
// prints each result row with its values tab-separated. Started by stubs/spark-sql.
import scala.io.Source

import org.apache.spark.sql.SparkSession

object SparkSql {

  def main(args: Array[String]): Unit = {

    val statements = args.grouped(2).toList.flatMap {
      case Array("--database", database) => Seq(s"USE $database")
      case Array("-e", sql) => sql.split(";").toSeq
      case Array("-f", file) => Source.fromFile(file).mkString.split(";").toSeq
      case _ => sys.error("usage: spark-sql [--database DB] [-e SQL] [-f FILE]")
    }

    val spark = SparkSession.builder().appName("SPARK SQL").enableHiveSupport().getOrCreate()

    statements.map(_.trim).filter(_.nonEmpty).foreach { statement =>
      spark.sql(statement).collect().foreach { row =>
        println(row.toSeq.map(value => if (value == null) "NULL" else value.toString).mkString("\t"))
      }
    }

    spark.stop()
  }
}
